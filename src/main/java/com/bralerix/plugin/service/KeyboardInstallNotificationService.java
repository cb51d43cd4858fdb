/*
 * Sets a single alarm one hour ahead and, when it fires, posts a notification that opens
 * SplashActivity if the keyboard package is still not installed. The alarm is found again by its
 * PendingIntent identity (this service's class plus REQUEST_CODE), so FLAG_NO_CREATE lookups tell
 * whether a reminder is pending. onStartCommand cancels that PendingIntent, which lets the next
 * schedule call set a new alarm. A separate boolean preference records whether the install dialog
 * was shown.
 */
package com.bralerix.plugin.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.common.util.PackageUtil;
import com.common.util.SharedPreferenceUtil;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.manager.KeyboardInstallManager;

/**
 * Reminds the user to install the keyboard: an alarm started by tryKeyboardInstallNotificationSchedule
 * starts this service, which posts a notification opening SplashActivity while the keyboard is
 * still missing.
 */
public class KeyboardInstallNotificationService extends Service {
    /**
     * Read and written only through the two static accessors below; it reads false until first
     * set.
     */
    private static final String KEY_INSTALL_DIALOG_SHOWN = "key_keyboard_install_dialog_shown";
    private static final String CHANNEL_ID = "keyboard_install";
    /**
     * A second notify with this id replaces the posted reminder instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1005;
    /**
     * Creating the alarm and looking it up both depend on this code being the same.
     */
    private static final int REQUEST_CODE = 1005;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, counted from the moment of scheduling.
     */
    private static final long REMIND_DELAY = 60 * 60 * 1000L;

    public static boolean getKeyboardInstallDialogSharedPreference(Context context) {
        return SharedPreferenceUtil.getDefault(context).getBoolean(KEY_INSTALL_DIALOG_SHOWN, false);
    }

    public static void setKeyboardInstallDialogSharedPreference(Context context, boolean shown) {
        SharedPreferenceUtil.getDefault(context).edit().putBoolean(KEY_INSTALL_DIALOG_SHOWN, shown).apply();
    }

    /**
     * Schedules one reminder; does nothing while one is pending.
     */
    public static void tryKeyboardInstallNotificationSchedule() {
        Context context = App.getContext();
        // FLAG_NO_CREATE returns null unless a matching PendingIntent exists. A reminder not yet
        // cancelled by onStartCommand therefore blocks rescheduling.
        if (getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. The inexact set lets newer
        // platforms deliver the alarm somewhat late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMIND_DELAY,
                getAlarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static PendingIntent getAlarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, KeyboardInstallNotificationService.class);
        // Matching ignores extras and uses the component and request code, so every call here
        // refers to the same PendingIntent. Only the flags differ between lookup and creation.
        return PendingIntent.getService(context, REQUEST_CODE, intent, flags);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The alarm has fired: a later visit may schedule the next one.
        PendingIntent alarmIntent = getAlarmIntent(this, PendingIntent.FLAG_NO_CREATE);
        // This is null when the PendingIntent was already cancelled or the service was started
        // some other way.
        if (alarmIntent != null) {
            alarmIntent.cancel();
        }
        // The package to check comes from KeyboardInstallManager. Once it is installed, a firing
        // alarm posts nothing.
        if (!PackageUtil.isPackageInstalled(this, KeyboardInstallManager.INSTANCE.getKeyboardPkgName(this))) {
            showNotification();
        }
        // stopSelf(startId) stops the service only if no newer start arrived meanwhile.
        // START_NOT_STICKY means a killed process does not restart it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one with an existing id again keeps the
        // user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.keyboard_install_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is required to start an activity from a service. CLEAR_TOP reuses a
        // SplashActivity already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.theme_store_app_icon)
                .setContentTitle(getString(R.string.keyboard_install_notification_title))
                .setContentText(getString(R.string.keyboard_install_notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
