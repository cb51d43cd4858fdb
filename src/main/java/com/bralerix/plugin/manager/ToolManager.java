/*
 * Keeps an ongoing notification toolbar matched to device state. Battery and Wi‑Fi receivers, plus
 * the explicit update methods for mobile data and boost, all lead to updateNotificationToolBar.
 * That method either builds RemoteViews with Wi‑Fi, mobile data, boost, battery and theme buttons
 * and posts them, or cancels all notifications when another package owns the toolbar or it is
 * switched off. A single lazily built instance registers the receivers and a preference listener
 * in its constructor. The owning package lives in default preferences and the show flag in a
 * separate named file; genSyncData and setCurNotificationToolPkg turn these into and out of a
 * semicolon-separated string, and mergeInstalledListAndSync from the base class pushes changes
 * out.
 */
package com.bralerix.plugin.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.AbsSyncWithPeerHelper;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.cleaner.BatteryResultActivity;
import com.bralerix.plugin.cleaner.BoostResultActivity;
import com.bralerix.plugin.tools.ToolService;
import com.bralerix.plugin.utils.PackagesInstalled;
import com.bralerix.plugin.utils.ThemePackagesUtil;
import com.bralerix.plugin.utils.WifiUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

public class ToolManager extends AbsSyncWithPeerHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Stays 100 until the first battery broadcast arrives; it feeds both the battery text and the
     * battery progress bar.
     */
    private int mCurBatteryPercentage = 100;
    /**
     * -1 means no value has been picked yet; updateNotificationToolBar then picks one in the range
     * 30 to 80 on its first build.
     */
    private int mBoostLevel = -1;
    private final BroadcastReceiver mBatteryChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to -1, so if both are missing the quotient below is -1 over -1,
            // which gives 100.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int oldPercentage = mCurBatteryPercentage;
            // Float division, then truncation: a level of 45 on a scale of 50 gives 90, and 2 of 3
            // gives 66.
            mCurBatteryPercentage = (int) (level * 100.0F / scale);
            // Redraws only when the whole-number percentage changes, so repeated broadcasts at the
            // same level do not re-post the notification.
            if (oldPercentage != mCurBatteryPercentage) {
                updateNotificationToolBar(App.getContext());
            }
        }
    };
    /**
     * Starts false and changes only through updateWifi, which the Wi‑Fi receiver calls.
     */
    private boolean mIsWifiOn;
    private BroadcastReceiver mWifiStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // The filter admits only this action; the check keeps any other intent from toggling
            // the Wi‑Fi state.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                boolean isEnabled = WifiUtils.isWifiEnabled(context);
                updateWifi(isEnabled);
            }
        }
    };
    /**
     * Read once by reflection in the constructor; after that it changes only through
     * updateMobileData.
     */
    private boolean mIsMobileDataOn;
    private static ToolManager sInstance;

    /**
     * Runs once, through getInstance. Because ACTION_BATTERY_CHANGED is a sticky broadcast, the
     * battery receiver gets the current level right after it is registered.
     */
    private ToolManager() {
        Context context = App.getContext();
        context.registerReceiver(mBatteryChangeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        context.registerReceiver(mWifiStateChangeReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        mIsMobileDataOn = isMobileDataOn();
        // The listener goes on the named file, not the default preferences, so it sees the show
        // flag but not changes to the owner package key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("NEW_SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the show flag reacts. The sync runs before the redraw, and the redraw either posts
        // or cancels the toolbar based on the new flag.
        if ("pref_key_show_notification_tool_show".equals(key)) {
            mergeInstalledListAndSync(App.getContext());
            updateNotificationToolBar(App.getContext());
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances, which would register
     * the receivers twice.
     */
    public static synchronized ToolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ToolManager();
        }

        return sInstance;
    }

    /**
     * Ignores values that match the current state, so the toolbar is redrawn only on a real
     * change.
     */
    public void updateMobileData(boolean enable) {
        if (mIsMobileDataOn != enable) {
            mIsMobileDataOn = enable;
            updateNotificationToolBar(App.getContext());
        }
    }

    public void updateWifi(boolean enable) {
        if (mIsWifiOn != enable) {
            mIsWifiOn = enable;
            updateNotificationToolBar(App.getContext());
        }
    }

    /**
     * Picks 0 to 99 and clamps it to 30 to 80: a draw of 12 becomes 30 and a draw of 95 becomes
     * 80. It then redraws so the boost bars show the new value.
     */
    public void updateBoost() {
        Random random = new Random(System.currentTimeMillis());
        mBoostLevel = random.nextInt(100);
        if (mBoostLevel < 30) {
            mBoostLevel = 30;
        }
        if (mBoostLevel > 80) {
            mBoostLevel = 80;
        }
        updateNotificationToolBar(App.getContext());
    }

    /**
     * Calls the non-public getMobileDataEnabled through reflection. Any failure, such as a missing
     * method or a null manager, is swallowed and the result is false.
     */
    private boolean isMobileDataOn() {
        boolean mobileDataEnabled = false;
        ConnectivityManager cm =
                (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
        }

        return mobileDataEnabled;
    }

    /**
     * True only when the stored owner is exactly this app's package; the empty default never
     * matches a real package name.
     */
    public static boolean isMyNotificationTool(Context context) {
        String packageName = context.getPackageName();
        String curNotificationToolPkg = ToolManager.getCurNotificationToolPkg();
        return TextUtils.equals(curNotificationToolPkg, packageName);
    }

    /**
     * An empty stored owner means no package has claimed the toolbar.
     */
    private static boolean hasNotificationTool(Context context) {
        String curNotificationToolPkg = ToolManager.getCurNotificationToolPkg();
        return !TextUtils.equals(curNotificationToolPkg, "");
    }

    @Override
    protected boolean isFeatureEnabled() {
        // Syncing uses the same build flag that updateNotificationToolBar checks before it draws
        // anything.
        return BuildConfig.SHOW_NOTIFICATION;
    }

    @Override
    protected PackagesInstalled getInstalledPkgs(Context context) {
        return ThemePackagesUtil.getNotificationToolEnabledPackages(context);
    }

    @Override
    protected void saveInstalledPkgs(Context context, PackagesInstalled packages) {
        ThemePackagesUtil.saveNotificationToolEnabledTheme(context, packages);
    }

    @Override
    protected String getControlPkg(Context context) {
        return getCurNotificationToolPkg();
    }

    @Override
    protected int getSyncType() {
        // The constant the base class receives as this helper's sync type.
        return 101;
    }

    /**
     * Payload layout is "controlPkg;showFlag;curPackagesStr"; an empty package or list still leaves
     * its slot, for example ";true;" when both are empty. The show flag defaults to true when it is
     * unset.
     */
    @Override
    public String genSyncData(Context context, String controlPkg, String curPackagesStr) {
        SharedPreferences preferences = context.getSharedPreferences("NEW_SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        boolean showToolBar = true;
        // With no preferences object, the flag stays at its default of true, the same default the
        // toolbar uses.
        if (preferences != null) {
            showToolBar = preferences.getBoolean("pref_key_show_notification_tool_show", true);
        }
        String ret = "";
        // A null or empty package adds nothing, but the separator after it is still written, so
        // the field positions stay fixed.
        if (!TextUtils.isEmpty(controlPkg)) {
            ret += controlPkg;
        }
        ret += ";";
        ret += Boolean.toString(showToolBar);
        ret += ";";
        if (!TextUtils.isEmpty(curPackagesStr)) {
            ret += curPackagesStr;
        }

        return ret;
    }

    public static String getCurNotificationToolPkg() {
        Context context = App.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences == null) {
            return "";
        }
        return sharedPreferences.getString("pref_key_cur_notification_tool_pkg", "");
    }

    /**
     * Expects "pkg;show;installedJson". A null or empty string leaves pkg empty and show false; a
     * shorter one keeps the fields parsed before the failure, so a split with only two fields keeps
     * pkg and show but leaves the JSON empty.
     */
    public static void setCurNotificationToolPkg(String syncData) {
        Context context = App.getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = null;
        if (sharedPreferences != null) {
            editor = sharedPreferences.edit();
        }
        SharedPreferences preferences = context.getSharedPreferences("NEW_SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        String pkg = "";
        String installedJson = "";
        boolean show = false;
        if (!TextUtils.isEmpty(syncData)) {
            try {
                // split drops trailing empty strings, so ";true;" gives only two items; reading
                // params[2] throws and installedJson stays empty, while pkg "" and show true are
                // kept.
                String[] params = syncData.split(";");
                pkg = params[0];
                // Boolean.valueOf is true only for "true" in any letter case; any other text gives
                // false.
                show = Boolean.valueOf(params[1]);
                installedJson = params[2];
            } catch (Exception e) {
            }
        }
        if (editor != null) {
            // Only staged here. It is not applied until the end, so the fallback below can replace
            // it in the same write.
            editor.putString("pref_key_cur_notification_tool_pkg", pkg);
        }
        // Written even for empty input, which turns the flag off. If the singleton exists, this
        // write can reach its onSharedPreferenceChanged.
        preferences.edit().putBoolean("pref_key_show_notification_tool_show", show).apply();
        try {
            // If parsing throws, the saved enabled list is left as it was.
            PackagesInstalled packagesInstalled = LoganSquare.parse(installedJson, PackagesInstalled.class);
            ThemePackagesUtil.saveNotificationToolEnabledTheme(context, packagesInstalled);
        } catch (Exception e) {
        }

        // When no owner was received and this app is marked activated in the enabled list, it
        // claims ownership and syncs. getInstance here may build the singleton and register its
        // receivers.
        if (TextUtils.isEmpty(pkg) &&
                ThemePackagesUtil.isActivatedNotificationToolEnabledTheme(context, context.getPackageName())) {
            if (editor != null) {
                editor.putString("pref_key_cur_notification_tool_pkg", context.getPackageName());
            }
            ToolManager.getInstance().mergeInstalledListAndSync(context);
        }
        if (editor != null) {
            editor.apply();
        }
        // Only a true flag triggers a redraw here; a false flag does not cancel anything in this
        // method directly.
        if (show) {
            ToolManager.getInstance().updateNotificationToolBar(context);
        }
    }

    /**
     * Either posts the toolbar (this app owns it, or no one does, and the flag is on) or cancels
     * all notifications. When this app owns the toolbar or no one does, it then records the owner,
     * makes sure the owner is in the enabled list, and syncs.
     */
    public void updateNotificationToolBar(Context context) {
        if (!BuildConfig.SHOW_NOTIFICATION
                || context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("NEW_SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showToolBar = true;
        if (preferences != null) {
            showToolBar = preferences.getBoolean("pref_key_show_notification_tool_show", true);
        }
        boolean hasNotificationTool = hasNotificationTool(context);
        // With no owner stored, this app acts as the owner.
        boolean isMyThemeActivatedToolbar = true;
        if (hasNotificationTool) {
            isMyThemeActivatedToolbar = isMyNotificationTool(context);
        }
        String curPkg = "";
        if (showToolBar && isMyThemeActivatedToolbar) {
            ensureChannel(context);

            try {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.resident_notification_layout);

                // WiFi
                int wifiIcon = R.drawable.ic_wifi;
                ToolService.ACTION wifiAction = ToolService.ACTION.WIFI_ON;
                if (mIsWifiOn) {
                    wifiIcon = R.drawable.ic_wifi_selected;
                    wifiAction = ToolService.ACTION.WIFI_OFF;
                }
                setClickPendingServiceIntent(context, views, R.id.notification_wifi_container,
                        R.id.notification_wifi_image, wifiIcon, ToolService.class, wifiAction);

                // Mobile data
                int mobileDataIcon = R.drawable.ic_mobile_data;
                ToolService.ACTION mobileDataAction = ToolService.ACTION.MOBILE_DATA_ON;
                if (mIsMobileDataOn) {
                    mobileDataIcon = R.drawable.ic_mobile_data_selected;
                    mobileDataAction = ToolService.ACTION.MOBILE_DATA_OFF;
                }
                setClickPendingServiceIntent(context, views, R.id.notification_mobile_data_container,
                        R.id.notification_mobile_data_image, mobileDataIcon, ToolService.class, mobileDataAction);

                // Boost
                Random random = new Random(System.currentTimeMillis());
                // Covers the case where updateBoost has never run, using the same 30 to 80 clamp.
                if (mBoostLevel == -1) {
                    mBoostLevel = random.nextInt(100);
                    if (mBoostLevel < 30) {
                        mBoostLevel = 30;
                    }
                    if (mBoostLevel > 80) {
                        mBoostLevel = 80;
                    }
                }
                PendingIntent pendingIntent = getPendingActivityIntent(context,
                        BoostResultActivity.getLaunchIntent(context));
                // Only one bar shows the level: above 50 it is yellow, otherwise green. For
                // example, 64 gives yellow 64 and green 0, and 42 gives yellow 0 and green 42.
                int pbYellow = 0;
                int pbGreen = mBoostLevel;
                if (mBoostLevel > 50) {
                    pbYellow = mBoostLevel;
                    pbGreen = 0;
                }
                views.setProgressBar(R.id.notification_boost_image_pb_yellow, 100, pbYellow, false);
                views.setProgressBar(R.id.notification_boost_image_pb_green, 100, pbGreen, false);
                setClickPendingIntent(views, R.id.notification_boost_container,
                        R.id.notification_boost_image, R.drawable.ic_boost, pendingIntent);

                // Battery
                int batteryPercentage = mCurBatteryPercentage;
                // The percentage is passed as a format argument to the string resource.
                String percent = context.getResources().getString(R.string.notification_bar_battery, batteryPercentage);
                pendingIntent = getPendingActivityIntent(context, BatteryResultActivity.getLaunchIntent(context));
                views.setTextViewText(R.id.notification_battery_text, percent);
                views.setProgressBar(R.id.notification_battery_pb, 100, batteryPercentage, false);
                setClickPendingIntent(views, R.id.notification_battery_container,
                        R.id.notification_battery_image, R.drawable.ic_battery, pendingIntent);

                // Theme
                pendingIntent = getPendingActivityIntent(context,
                        new Intent(context, SplashActivity.class));
                setClickPendingIntent(views, R.id.notification_theme_container,
                        R.id.notification_theme_image, R.drawable.ic_theme, pendingIntent);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.ic_status_icon)
                        .setContentTitle("")
                        .setContentText("")
                        .setContent(views);
                // Android O and later require a channel id; ensureChannel above has set mChannel
                // on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(mChannel.getId());
                }
                if (manager == null) {
                    manager = (NotificationManager) App.getContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                }
                Notification notification = builder.build();
                // Replaces the builder's flags with the ongoing flag alone, so the user cannot
                // swipe the notification away.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                // A fixed id of 0, so each call replaces the previous toolbar instead of adding
                // another.
                manager.notify(0, notification);

                // Reached only if every step above succeeds; an exception leaves curPkg empty, and
                // that empty value is what gets stored below.
                curPkg = context.getPackageName();
            } catch (Exception e) {
            }
        } else {
            if (manager == null) {
                manager = (NotificationManager) App.getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (manager != null) {
                // cancelAll removes every notification this app has posted, not just the toolbar.
                manager.cancelAll();
            }
            if (defaultPreferences != null) {
                // Keeps the current owner so the write below does not change it.
                curPkg = defaultPreferences.getString("pref_key_cur_notification_tool_pkg", "");
            }
        }

        if (isMyThemeActivatedToolbar) {
            if (defaultPreferences != null) {
                defaultPreferences.edit()
                        .putString("pref_key_cur_notification_tool_pkg", curPkg)
                        .apply();
            }
            PackagesInstalled packagesInstalled = ThemePackagesUtil.getNotificationToolEnabledPackages(context);
            // A missing list or a null packages field is replaced by an empty list before the
            // contains check.
            if (packagesInstalled == null || packagesInstalled.packages == null) {
                packagesInstalled = new PackagesInstalled();
                packagesInstalled.packages = new ArrayList<>();
            }
            // Saves only when curPkg is new, so repeated redraws do not write duplicates.
            if (!packagesInstalled.packages.contains(curPkg)) {
                packagesInstalled.packages.add(curPkg);
                ThemePackagesUtil.saveNotificationToolEnabledTheme(context, packagesInstalled);
            }

            mergeInstalledListAndSync(context);
        }
    }

    /**
     * Fetched lazily by updateNotificationToolBar and reused after that.
     */
    private NotificationManager manager;
    /**
     * Static, so the channel is created at most once per process and shared by every build.
     */
    private static NotificationChannel mChannel;

    /**
     * Returns null below Android O. On newer versions it registers the channel with the system
     * before returning it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createNotificationChannel(
            final Context context,
            final String id,
            final String name,
            final String description,
            final int importance) {
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        return channel;
    }

    /**
     * Does nothing when the context is null or the device is older than O, in which case mChannel
     * stays null.
     */
    private static void ensureChannel(final Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (mChannel == null) {
            mChannel = createNotificationChannel(
                    context,
                    "ToolManager",
                    "Notification",
                    "",
                    NotificationManager.IMPORTANCE_HIGH);
        }
    }

    private Intent getExplicitIntent(Context context, Class<?> clz) {
        Intent intent = new Intent();
        intent.setClass(context, clz);
        return intent;
    }

    private void setClickPendingServiceIntent(Context context, RemoteViews views, int containerId,
                                              int imageId, int drawId, Class<?> clz, ToolService.ACTION action) {
        Intent intent = getExplicitIntent(context, clz);
        // The enum constant's name becomes the intent action, so the service can tell which toggle
        // was tapped.
        intent.setAction(action.name());
        PendingIntent pendingIntent = getPendingServiceIntent(context, intent);
        setClickPendingIntent(views, containerId, imageId, drawId, pendingIntent);
    }

    private PendingIntent getPendingActivityIntent(Context context, Intent intentInstance) {
        // The request code comes from the current time in milliseconds, cut to an int.
        // FLAG_UPDATE_CURRENT updates the extras of a matching PendingIntent that already exists.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentInstance,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPendingServiceIntent(Context context, Intent intentInstance) {
        return PendingIntent.getService(context, (int) System.currentTimeMillis(), intentInstance,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the icon on the image view but the click on its container, so the whole area responds
     * to a tap.
     */
    private void setClickPendingIntent(final RemoteViews views, final int containerId,
                                       final int imageId, final int drawId,
                                       final PendingIntent pendingIntent) {
        views.setImageViewResource(imageId, drawId);
        views.setOnClickPendingIntent(containerId, pendingIntent);
    }

}
