/*
 * Robolectric test of the notification toolbar that ToolManager posts with id 0: its battery and
 * boost readings, redraws on battery and wifi broadcasts, the services and screens its buttons
 * start, and its removal once another package takes the toolbar. Its static helpers are shared
 * with the cleaner tests. reset clears the singletons and cached values those flows keep, idle
 * moves the main looper clock, and toolbar inflates the posted RemoteViews so that assertions read
 * real views. Clicks go through that inflated copy, so each check inflates the toolbar again after
 * a redraw.
 */
package com.bralerix.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerix.plugin.ad.AdJobsTest;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.cleaner.BatteryOptimizeManager;
import com.bralerix.plugin.cleaner.BatteryResultActivity;
import com.bralerix.plugin.cleaner.BoostResultActivity;
import com.bralerix.plugin.cleaner.DataManager;
import com.bralerix.plugin.cleaner.DataUtils;
import com.bralerix.plugin.tools.ToolService;
import com.ikeyboard.theme.cute.galaxy.wings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {

    /** Singletons and caches outlive the per-test application. */
    public static void reset() throws Exception {
        field(ToolManager.class, "sInstance").set(null, null);
        field(ToolManager.class, "mChannel").set(null, null);
        // resetAdState is reused so that the ad statics are cleared in the same step.
        AdJobsTest.resetAdState();
        field(BatteryOptimizeManager.class, "sInstance").set(null, null);
        field(DataUtils.class, "totalMem").set(null, 0L);
        field(DataManager.class, "mLastBoost").set(null, 0L);
        field(DataManager.class, "mLastBatteryOptimized").set(null, 0);
    }

    /**
     * Looks up a declared field and opens it for access; callers read or set it with a null
     * receiver, so only static fields fit.
     */
    public static Field field(Class<?> clz, String name) throws Exception {
        Field field = clz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs all main looper tasks due within ms and moves the clock by that much; idle(0) runs only
     * what is due now.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The posted toolbar as it shows, or null. */
    public static View toolbar(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(0);
        // Inflates the notification's contentView into a new view tree; the click tests rely on
        // these views carrying the toolbar's click handlers.
        return notification == null ? null : notification.contentView.apply(context, null);
    }

    static int progress(View toolbar, int id) {
        return ((ProgressBar) toolbar.findViewById(id)).getProgress();
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Earlier starts are cleared first so that the intent returned comes from this click; service
     * chooses which queue to read.
     */
    private Intent click(int containerId, boolean service) {
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        toolbar(app).findViewById(containerId).performClick();
        idle(0);
        return service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
    }

    private static String battery(View bar) {
        return ((TextView) bar.findViewById(R.id.notification_battery_text)).getText().toString();
    }

    private static String cls(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void toolbarShowsBatteryAndBoostRedrawsAndItsButtonsWorkUntilAnotherPackageTakesIt() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wifi starts off, so the wifi button's first click asks ToolService to turn it on.
        wifi.setWifiEnabled(false);
        ToolManager.getInstance().updateNotificationToolBar(app);
        idle(0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Notification.FLAG_ONGOING_EVENT, shadowOf(nm).getNotification(0).flags);
        View bar = toolbar(app);
        assertEquals("100%", battery(bar));
        // The boost reading is split between a green and a yellow bar, and their sum is checked
        // against the range 30 to 80 rather than a fixed value.
        int boost = progress(bar, R.id.notification_boost_image_pb_green) + progress(bar, R.id.notification_boost_image_pb_yellow);
        assertTrue(boost >= 30 && boost <= 80);

        // Level 45 on a scale of 50 gives 45 / 50 = 90%, which appears both as text and as the
        // battery bar's progress.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        idle(0);
        bar = toolbar(app);
        assertEquals("90%", battery(bar));
        assertEquals(90, progress(bar, R.id.notification_battery_pb));

        // ToolService switches wifi; the state broadcast flips the button
        Intent wifiIntent = click(R.id.notification_wifi_container, true);
        assertEquals(ToolService.class.getName(), cls(wifiIntent));
        assertEquals(ToolService.ACTION.WIFI_ON.name(), wifiIntent.getAction());
        // The service is run by hand because Robolectric only records started services and does
        // not run them.
        Robolectric.buildService(ToolService.class, wifiIntent).create().startCommand(0, 1);
        assertTrue(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle(0);
        assertEquals(ToolService.ACTION.WIFI_OFF.name(), click(R.id.notification_wifi_container, true).getAction());

        // mobile data: no app may switch it here, so the settings open and the button stays
        Intent dataIntent = click(R.id.notification_mobile_data_container, true);
        assertEquals(ToolService.ACTION.MOBILE_DATA_ON.name(), dataIntent.getAction());
        Robolectric.buildService(ToolService.class, dataIntent).create().startCommand(0, 1);
        // The service opens the data roaming settings, and the button below still asks for
        // MOBILE_DATA_ON.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        idle(0);
        assertEquals(ToolService.ACTION.MOBILE_DATA_ON.name(),
                click(R.id.notification_mobile_data_container, true).getAction());

        // Boost, battery and theme buttons start activities rather than services.
        assertEquals(BoostResultActivity.class.getName(), cls(click(R.id.notification_boost_container, false)));
        assertEquals(BatteryResultActivity.class.getName(), cls(click(R.id.notification_battery_container, false)));
        assertEquals(SplashActivity.class.getName(), cls(click(R.id.notification_theme_container, false)));

        // Naming another package as the current toolbar owner makes this app remove its
        // notification once the looper runs.
        ToolManager.setCurNotificationToolPkg("com.other.theme;true;");
        idle(0);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
