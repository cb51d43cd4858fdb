/*
 * Robolectric tests for store rules, run against the same local StoreServer as StoreJobsTest. They
 * cover the presenter taking one page request at a time, including recovery after a failed
 * request. They also cover the detail screen falling back from the main native ad unit to the
 * default unit, and the margins set by the grid spacing decoration. Ad state is reset and the
 * server started before each test and stopped after. A test that stops the server starts it again,
 * so tearDown always has one to stop.
 */
package com.bralerix.plugin.themestore;

import static com.bralerix.plugin.themestore.StoreJobsTest.await;
import static com.bralerix.plugin.themestore.StoreJobsTest.idle;
import static com.bralerix.plugin.themestore.StoreJobsTest.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralerix.plugin.ad.AdConstants.AdUnit;
import com.bralerix.plugin.ad.AdJobsTest;
import com.bralerix.plugin.contract.StoreContract;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.presenter.StorePresenter;
import com.bralerix.plugin.request.model.Item;
import com.ikeyboard.theme.cute.galaxy.wings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        AdJobsTest.resetAdState();
        server = startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void onePageRequestAtATime() throws Exception {
        final List<List<Item>> pages = new ArrayList<>();
        // A minimal view that records a copy of each delivered page, so later changes to the
        // presenter's list cannot alter what was recorded.
        StorePresenter presenter = new StorePresenter(new StoreContract.View() {
            @Override
            public void setPresenter(StoreContract.Presenter presenter) {
            }

            @Override
            public void onThemeLoaded(List<Item> themes) {
                pages.add(new ArrayList<>(themes));
            }
        });
        // start followed at once by loadMore must yield a single page. The idles and the real
        // sleep give a second reply, if one were sent, time to arrive.
        presenter.start();
        presenter.loadMore();
        await(() -> pages.size() == 1);
        idle(300);
        Thread.sleep(300);
        idle(300);
        assertEquals(1, pages.size());
        // Page 1 holds 10 themes, led by "Galaxy Wings".
        assertEquals(10, pages.get(0).size());
        assertEquals("Galaxy Wings", pages.get(0).get(0).name);

        // A failed request releases the flag too: the next call loads page 2.
        server.stop();
        // With the server down, this request fails.
        presenter.loadMore();
        Thread.sleep(300);
        idle(50);
        // The new server takes the same port, so the presenter's URL still reaches it.
        server = startServer(RuntimeEnvironment.getApplication());
        // Retries are needed because calls made while the failed request is still running are
        // dropped; up to 50 rounds of 50 ms are allowed.
        for (int i = 0; i < 50 && pages.size() == 1; i++) {
            presenter.loadMore();
            Thread.sleep(50);
            idle(50);
        }
        assertEquals(2, pages.size());
        // The second page has 6 themes, so the failure did not use up a page number.
        assertEquals(6, pages.get(1).size());
    }

    @Test
    public void detailAdFallsBackToDefaultUnitAndPreloadsNext() throws Exception {
        // The ordinals are the keys of the static AdManager.mAdmobAdUnitId map.
        int main = AdUnit.Native_Theme_Store_Detail.ordinal();
        int fallback = AdUnit.Native_Theme_Store_Detail_Default.ordinal();
        // An empty id makes the main unit's load fail; the finally block restores both ids, since
        // later tests share the map.
        AdManager.mAdmobAdUnitId.put(main, "");
        try {
            Item item = new Item();
            item.pkgName = "com.ikeyboard.theme.lava_flow";
            ThemeStoreThemeDetailActivity detail = Robolectric.buildActivity(ThemeStoreThemeDetailActivity.class,
                    ThemeStoreThemeDetailActivity.newIntent(RuntimeEnvironment.getApplication(), item)).setup().get();
            final FrameLayout ads = detail.findViewById(R.id.ad_container);
            // The container holds two children once the ad has been added.
            await(() -> ads.getChildCount() == 2);
            assertEquals("Ad theme_store_detail_default", ((TextView) ads.findViewById(R.id.ad_title)).getText().toString());
            idle(100);
            // After the fallback ad is shown, another fallback ad is cached for the next screen,
            // while the main unit stays empty.
            assertTrue(AdManager.getInstance().hasCachedNativeAd(fallback));
            assertFalse(AdManager.getInstance().hasCachedNativeAd(main));

            // Both units fail: the spinner stops.
            AdManager.mAdmobAdUnitId.put(fallback, "");
            // The cached fallback is taken away, so the next screen must request both units and
            // see both fail.
            AdManager.getInstance().consumeCachedNativeAd(fallback);
            detail = Robolectric.buildActivity(ThemeStoreThemeDetailActivity.class,
                    ThemeStoreThemeDetailActivity.newIntent(RuntimeEnvironment.getApplication(), item)).setup().get();
            idle(200);
            assertEquals(View.GONE, detail.findViewById(R.id.loading).getVisibility());
        } finally {
            AdManager.mAdmobAdUnitId.put(main, "admob_native_id_theme_store_detail");
            AdManager.mAdmobAdUnitId.put(fallback, "admob_native_id_theme_store_detail_default");
        }
    }

    @Test
    public void itemSpaceDecorationSetsMarginsPerColumn() {
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new GridLayoutManager(rv.getContext(), 3));
        rv.addItemDecoration(new ItemSpaceDecoration(3, 16));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = new View(parent.getContext());
                // Fixed 10 × 10 cells keep both rows inside the 300 × 300 bounds, so all six
                // children are laid out.
                v.setLayoutParams(new RecyclerView.LayoutParams(10, 10));
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 300);
        // Positions 0 and 3 start a row ({16, 8}), 1 and 4 sit in the middle ({8, 8}), and 2 and 5
        // end it ({8, 16}).
        int[][] leftRight = {{16, 8}, {8, 8}, {8, 16}, {16, 8}, {8, 8}, {8, 16}};
        for (int i = 0; i < 6; i++) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rv.getChildAt(i).getLayoutParams();
            assertEquals(leftRight[i][0], lp.leftMargin);
            assertEquals(leftRight[i][1], lp.rightMargin);
            assertEquals(16, lp.topMargin);
        }
    }
}
