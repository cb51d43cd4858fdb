/*
 * Tests the install page that SplashActivity shows through SplashInstallFragment to promote a
 * keyboard app. It covers the text and logo per build flavour, the switch to the keyboard named by
 * the local StoreServer, the links to the store, the back-button dialogs and exit ad, a page
 * opened from a push, and the reminder alarm and notification. Each test starts with reset ad
 * state, SIM country "us" and a server on the port of store_server_url; afterwards the server
 * stops and the keyboard match configs are reset. Answers from the server and from Glide come from
 * other threads, so tests poll with await before asserting.
 */
package com.bralerix.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.ad.AdJobsTest;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.fragment.SplashInstallFragment;
import com.bralerix.plugin.manager.GuideInstallKikaKeyboardManager;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.common.util.SharedPreferenceUtil;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.nordara.theme.ImeStateManager;

import net.afpro.prmotion.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class InstallJobsTest {
    private Application app;
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        AdJobsTest.resetAdState();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        // The port is taken from the app's own server URL resource, so the app's requests reach
        // this local server.
        server = StoreServer.start(Uri.parse(app.getString(R.string.store_server_url)).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the keyboard match configs held by the ImeStateManager instance, so a keyboard
        // loaded from the server in one test does not carry into the next.
        ImeStateManager.getInstance().resetMainKeyboardMatchConfigs(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an answer from another thread (store server, Glide) to reach the main thread. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds of a 50 ms sleep and a looper idle give roughly 20 s. The sleep lets
        // the other thread answer and the idle runs the result it posted. The final assert fails
        // if the condition never held.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }

    /**
     * Stops after create and start, so a test can check the page's first views before postCreate
     * and resume start loading; it also asserts the install fragment was chosen.
     */
    private ActivityController<SplashActivity> open(Intent intent) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).create().start();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SplashInstallFragment);
        return controller;
    }

    private ActivityController<SplashActivity> visit() {
        ActivityController<SplashActivity> controller = open(new Intent(app, SplashActivity.class)).postCreate(null).resume().visible();
        idle();
        return controller;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Uses the shadow drawable to find which drawable resource the logo was loaded from.
     */
    private int logo(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.splash_install_logo)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the next started activity, so each store-page check uses up one recorded launch.
     */
    private void assertStorePage(String pkg) {
        assertEquals("market://details?id=" + pkg, shadowOf(app).getNextStartedActivity().getDataString());
    }

    private Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
        return dialog;
    }

    @Test
    public void installPageTakesFlavourThenServerKeyboardAndOpensStore() throws Exception {
        // Before resume, the description and logo depend only on the BuildConfig.KIKA_OR_PRO
        // flavour.
        ActivityController<SplashActivity> controller = open(new Intent(app, SplashActivity.class));
        final SplashActivity splash = controller.get();
        assertEquals(app.getString(BuildConfig.KIKA_OR_PRO ? R.string.splash_install_theme_description_emoji
                : R.string.splash_install_theme_description_theme_ikey), text(splash, R.id.splash_install_description));
        assertEquals(BuildConfig.KIKA_OR_PRO ? R.drawable.ic_logo_pro : R.drawable.ic_logo_ikey, logo(splash));
        controller.postCreate(null).resume().visible();

        // "us" gets the first keyboard of the server's list.
        final String kika = app.getString(R.string.splash_install_theme_description_theme).replace("Emoji ", "Kika ");
        await(() -> kika.equals(text(splash, R.id.splash_install_description)));
        assertEquals(R.drawable.ic_logo_kika_without_word, logo(splash));

        // Clicking the fragment's root view and clicking the install button both open the same
        // store page; each click raises the stored counter, so it reads 2.
        splash.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().performClick();
        assertStorePage("com.qisiemoji.inputmethod");
        splash.findViewById(R.id.btn_install).performClick();
        assertStorePage("com.qisiemoji.inputmethod");
        assertEquals(2, SharedPreferenceUtil.getDefault(app).getInt("install_page_click_install_count", 0));

        splash.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsInstallDialogThenExitAdAndExitDialog() throws Exception {
        SplashActivity splash = visit().get();
        // Waits until ImeStateManager reports a state before reading the keyboard package that the
        // dialogs link to.
        await(() -> ImeStateManager.getInstance().getState(app) != null);
        String keyboard = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(app);
        // The first back press shows the install dialog; its image opens the store and its close
        // button dismisses it.
        splash.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, R.id.guide_install_img);
        assertStorePage(keyboard);
        assertFalse(click(dialog, R.id.btn_close).isShowing());
        ((SplashInstallFragment) splash.getSupportFragmentManager().findFragmentById(android.R.id.content)).showNotInstallDialog();
        assertFalse(click(ShadowDialog.getLatestDialog(), R.id.btn_get).isShowing());
        assertStorePage(keyboard);
        // The dialog was shown, and this visit loaded no exit ad: back leaves.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());

        // Clearing the show-time log lets each extra visit get the install page again instead of
        // the loading splash. In each visit, back starts the interstitial for a result, and a
        // RESULT_OK answer shows the exit dialog: cancel keeps the activity and exit finishes it.
        for (int exitId : new int[]{R.id.btn_cancel, R.id.btn_exit}) {
            GuideInstallKikaKeyboardManager.getInstance().clearInstallPageShowTimeLog(app);
            splash = visit().get();
            splash.onBackPressed();
            ShadowActivity.IntentForResult ad = shadowOf(splash).getNextStartedActivityForResult();
            assertEquals(AdmobInterstitialActivity.class.getName(), ad.intent.getComponent().getClassName());
            shadowOf(splash).receiveResult(ad.intent, Activity.RESULT_OK, null);
            idle();
            assertFalse(click(ShadowDialog.getLatestDialog(), exitId).isShowing());
            assertEquals(exitId == R.id.btn_exit, splash.isFinishing());
        }
    }

    @Test
    public void pushPageShowsPushImageAndTextAndOpensPromotedApp() throws Exception {
        // The image URL points at the local server, so Glide can fetch it.
        String image = app.getString(R.string.store_server_url) + "images/preview_1.png";
        // The push JSON supplies the promoted package and the image that the page shows.
        Intent push = new Intent(app, SplashActivity.class).putExtra("data", "{\"smart_cross_id\":7,\"title\":\"Kika\","
                + "\"impression_url\":\"" + image + "\",\"package_name\":\"com.promoted.app\"}");
        ActivityController<SplashActivity> controller = open(push);
        SplashActivity splash = controller.get();
        assertEquals(app.getString(R.string.splash_install_theme_description_push), text(splash, R.id.splash_install_description));
        controller.postCreate(null).resume().visible();
        final ImageView round = splash.findViewById(R.id.splash_install_round_image);
        // Glide's result is either a plain bitmap drawable or a crossfade TransitionDrawable, so
        // either counts as loaded.
        await(() -> {
            Drawable d = round.getDrawable();
            return d instanceof GlideBitmapDrawable || d instanceof TransitionDrawable;
        });
        splash.findViewById(R.id.btn_install).performClick();
        assertStorePage("com.promoted.app");
    }

    @Test
    public void leavingPageSchedulesOneReminderThatNotifiesWhileKeyboardMissing() {
        // Two visits leave the page with the keyboard missing: one reminder.
        for (int i = 0; i < 2; i++) {
            // Two full visits ending in destroy, with the keyboard missing, leave one scheduled
            // alarm in total.
            visit().pause().stop().destroy();
            idle();
        }
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Firing the alarm starts a service intent. Running KeyboardInstallNotificationService
        // with that intent posts one notification that opens SplashActivity.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Intent fired = shadowOf(app).getNextStartedService();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Robolectric.buildService(KeyboardInstallNotificationService.class, fired).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Notifications are cleared so the count below reflects only the second run.
        notifications.cancelAll();
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(app);
        keyboard.applicationInfo = new ApplicationInfo();
        keyboard.applicationInfo.packageName = keyboard.packageName;
        // With the keyboard package installed, the same intent posts no notification.
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        Robolectric.buildService(KeyboardInstallNotificationService.class, fired).create().startCommand(0, 2);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
