/*
 * Robolectric tests that walk the theme store screens end to end against a local StoreServer. The
 * server is started before each test on the port of the store_server_url resource and stopped
 * after. Server replies and Glide loads finish on other threads, so tests poll with await, which
 * alternates real sleeps with advancing the paused main looper. StoreRulesTest reuses startServer,
 * idle and await. The flows covered are the splash leading to ad and store, the paged grid that
 * leaves out installed themes, and the detail screen with its preview, native ad, download button
 * and draggable sheet.
 */
package com.bralerix.plugin.themestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.ad.AdJobsTest;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.service.SyncDataWithPeerService;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.android.gms.ads.formats.NativeAdView;
import com.ikeyboard.theme.cute.galaxy.wings.R;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    private Application app;
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Ad state is reset before the server starts, so each test begins with the same ad setup.
        AdJobsTest.resetAdState();
        server = startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stand-in server on the port of the app's server address. */
    static StoreServer startServer(Application app) throws Exception {
        // Only the port is taken from the URL, so the app's requests reach this server without the
        // URL being changed.
        return StoreServer.start(Uri.parse(app.getString(R.string.store_server_url)).getPort());
    }

    /**
     * Advances Robolectric's paused main looper by ms, running tasks posted or due within that
     * span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for network answers and Glide loads, idling the main looper. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of a 20 ms sleep plus 20 ms of looper time, about 5 s in all. Sleeping
        // lets background threads finish and idling delivers their main-thread callbacks; the
        // final assert fails if the condition never holds.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(condition.call());
    }

    /** A theme app as the peer sync finds it: a package with the peer sync service. */
    static void installTheme(Application app, String pkg) {
        // The service name is built from the package, and addServiceIfNotPresent keeps a repeated
        // install from adding it twice.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName service = new ComponentName(pkg, pkg + ".SyncService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(SyncDataWithPeerService.ACTION_SYNC_DATA_WITH_PEER));
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void storeEntryShowsSplashThenAdThenStore() throws Exception {
        // No ad: the store follows the splash directly.
        SharedPreferencesUtils.setBoolean(app, "noAd", true);
        // With noAd set, the splash hosts ThemStoreSplashFragment and, after 7.1 s of looper time,
        // starts the store and finishes.
        ThemeStoreSplash splash = Robolectric.buildActivity(ThemeStoreSplash.class).setup().get();
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof ThemStoreSplashFragment);
        idle(7100);
        assertEquals(StoreActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        // With the store splash ad: the ad for a result first, then the store.
        SharedPreferencesUtils.setBoolean(app, "noAd", false);
        splash = Robolectric.buildActivity(ThemeStoreSplash.class).setup().get();
        // With ads on, 100 ms of looper time is enough for the interstitial screen to be started
        // for a result.
        idle(100);
        Intent ad = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdmobInterstitialActivity.class.getName(), ad.getComponent().getClassName());
        // A cancelled result from the ad screen still leads on to the store.
        shadowOf(splash).receiveResult(ad, Activity.RESULT_CANCELED, null);
        assertEquals(StoreActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(ThemeStoreSplash.class).setup().get();
        // Back on the splash goes to ThemeActivity instead of the store, and finishes the splash.
        splash.onBackPressed();
        assertEquals(ThemeActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    /** The user drags the grid at its end. */
    private static void scrollToEnd(RecyclerView rv) {
        // Scrolling by position alone is not a touch, so a down-move-up gesture follows, pulling
        // content 100 px upward at the end of the list; the final idle lets any load start.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle(100);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 200, 0));
        idle(1000);
    }

    @Test
    public void storeListPagesThemesWithoutInstalledOnes() throws Exception {
        // Page 1 holds 10 themes (see onePageRequestAtATime); with this package installed, the
        // grid is expected to show 9.
        installTheme(app, "com.ikeyboard.theme.pink_cat");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        final RecyclerView rv = store.findViewById(R.id.rv_content_themes);
        await(() -> rv.getAdapter().getItemCount() == 9);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Matching tops and increasing lefts show the first two cells side by side in one row of
        // the two-column grid.
        assertEquals(rv.getChildAt(0).getTop(), rv.getChildAt(1).getTop());
        assertTrue(rv.getChildAt(0).getLeft() < rv.getChildAt(1).getLeft());
        // Waits until every visible cell has a bitmap preview and a hidden spinner, with at least
        // two cells present.
        await(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                ImageView preview = child.findViewById(R.id.theme_item_preview);
                if (!(preview.getDrawable() instanceof BitmapDrawable)
                        || child.findViewById(R.id.theme_item_loading).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return rv.getChildCount() > 1;
        });

        final StringBuilder inserted = new StringBuilder();
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int from, int count) {
                // Each insertion is logged as "from+count ", so the whole sequence of appends can
                // be compared as one string.
                inserted.append(from).append('+').append(count).append(' ');
            }
        });
        scrollToEnd(rv);
        await(() -> rv.getAdapter().getItemCount() == 15);
        // Page 2 arrives as a single insertion of 6 items at position 9, giving 9 + 6 = 15.
        assertEquals("9+6 ", inserted.toString());
        // Page 3 is empty; the next load starts again at page 1 (9 themes shown).
        scrollToEnd(rv);
        // The empty page-3 reply needs real time to come back before the next drag.
        Thread.sleep(300);
        // Drags repeat while the count is still 15, since a drag made while a request is still
        // running does not start another.
        for (int i = 0; i < 20 && rv.getAdapter().getItemCount() == 15; i++) {
            scrollToEnd(rv);
            Thread.sleep(100);
            idle(100);
        }
        // Page 1 is appended again, still without the installed theme: 15 + 9 = 24.
        await(() -> rv.getAdapter().getItemCount() == 24);
    }

    @Test
    public void themeDetailShowsPreviewAdAndOpensStorePage() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        final RecyclerView rv = store.findViewById(R.id.rv_content_themes);
        await(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        // Robolectric records the started intent without launching it, so the detail activity is
        // built from that intent by hand.
        Intent intent = shadowOf(store).getNextStartedActivity();
        ThemeStoreThemeDetailActivity detail = Robolectric.buildActivity(ThemeStoreThemeDetailActivity.class, intent).setup().get();
        final ImageView preview = detail.findViewById(R.id.image_preview);
        final FrameLayout ads = detail.findViewById(R.id.ad_container);
        // Waits for a TransitionDrawable preview (a crossfade into the loaded bitmap) and a
        // NativeAdView in the ad slot.
        await(() -> preview.getDrawable() instanceof TransitionDrawable && ads.getChildAt(0) instanceof NativeAdView);
        assertTrue(((TransitionDrawable) preview.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        assertEquals("Ad theme_store_detail", ((TextView) ads.findViewById(R.id.ad_title)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.loading).getVisibility());

        detail.findViewById(R.id.button_download).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The first theme in the grid is galaxy_wings, and download opens its market details page.
        assertEquals("market://details?id=com.ikeyboard.theme.galaxy_wings", page.getDataString());

        View sheet = detail.findViewById(R.id.container);
        // Back slides the sheet down by exactly the height of layout_info before finishing; the 1
        // s idle lets the animation end.
        detail.onBackPressed();
        idle(1000);
        assertTrue(sheet.getTranslationY() > 0);
        assertEquals(detail.findViewById(R.id.layout_info).getHeight(), sheet.getTranslationY(), 0);
        assertTrue(detail.isFinishing());

        // An installed theme cannot be downloaded again.
        Item item = new Item();
        // Installing this package beforehand makes the detail screen disable the download button.
        item.pkgName = "com.ikeyboard.theme.neon_night";
        installTheme(app, item.pkgName);
        detail = Robolectric.buildActivity(ThemeStoreThemeDetailActivity.class,
                ThemeStoreThemeDetailActivity.newIntent(app, item)).setup().get();
        assertFalse(detail.findViewById(R.id.button_download).isEnabled());

        // Dragging the sheet down: a short drag springs back, a long one closes the screen.
        idle(500);
        // A 40 px drag springs back, leaving the container's top at 0 and the screen open; 250 px
        // finishes it.
        drag(detail.findViewById(R.id.layout_main), 40);
        assertEquals(0, detail.findViewById(R.id.container).getTop());
        assertFalse(detail.isFinishing());
        drag(detail.findViewById(R.id.layout_main), 250);
        assertTrue(detail.isFinishing());
    }

    /**
     * Presses at y 100, moves in ten steps of dy * i / 10 over 500 ms, and releases at 100 + dy at
     * 600 ms. For dy = 40, the steps are 4 px each, reaching y 140. Multiplying before dividing
     * keeps the integer steps even.
     */
    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, 100 + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
        idle(1000);
    }
}
