/*
 * Entry screen for the theme store: it shows a splash fragment, waits for it to report whether a
 * native ad is ready, and then moves on to the store. When the build flag turns the store off, the
 * screen finishes at once and nothing is shown. A ready ad is opened as a separate screen for a
 * result, and the result for that request opens StoreActivity and finishes this screen; without an
 * ad, StoreActivity opens directly. The back key leaves for ThemeActivity instead of the store.
 */
package com.bralerix.plugin.themestore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.common.track.Tracker;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.activity.BaseActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.App;

@BaseActivity.PageName("page_theme_store_splash")
public class ThemeStoreSplash extends BaseActivity implements ThemStoreSplashFragment.SplashDoneListener {

    private Fragment mThemeStoreSplashFragment = null;
    private Fragment mCurVisibleFragment = null;
    /**
     * Request code that ties onActivityResult to the ad screen started in onSplashDone.
     */
    private static final int REQUEST_CODE_LOAD_AD = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (!BuildConfig.SHOW_THEME_STORE) {
            finish();
        } else {
            setupViews();
            startLoadingAdSplash();
        }
    }

    @Override
    public void onSplashDone(boolean isAdAvailable, int adUnitId) {
        if (isAdAvailable)  {
            AdManager.getInstance().showNativeAdForResult(adUnitId, this, null, REQUEST_CODE_LOAD_AD);
            Tracker.onEvent(App.getContext(), "theme_store_splash_ad_ready");
        } else {
            startActivity(new Intent(this, StoreActivity.class));
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are not checked, so any return from the ad screen leads to the
        // store.
        if (requestCode == REQUEST_CODE_LOAD_AD) {
            startActivity(new Intent(this, StoreActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(App.getContext(), ThemeActivity.class));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void setupViews() {
        setContentView(R.layout.activity_theme_store);
    }

    private void startLoadingAdSplash() {
        // The fragment reports back through onSplashDone on this screen.
        ThemStoreSplashFragment fragment = ThemStoreSplashFragment.newInstance();
        fragment.setSplashDoneListener(this);
        showFragment(fragment);
        // Assigned after showFragment, so that first call finds no splash fragment to hide and
        // only adds this one.
        mThemeStoreSplashFragment = fragment;
    }

    private void showFragment(Fragment targetFragment) {
        // Asking to show the fragment that is already visible does nothing, not even the tracking
        // event.
        if (mCurVisibleFragment != targetFragment) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (mThemeStoreSplashFragment != null) {
                transaction.hide(mThemeStoreSplashFragment);
            }

            mCurVisibleFragment = targetFragment;
            if (targetFragment.isAdded()) {
                // Allows the commit even after state has been saved, where a plain commit would
                // throw, at the cost of the change being lost on restore.
                transaction.show(targetFragment).commitAllowingStateLoss();
            } else {
                transaction.add(R.id.fragment_content, targetFragment, targetFragment.getClass().getName())
                        .show(targetFragment)
                        .commitAllowingStateLoss();
            }
            // Runs the transaction now instead of on a later pass of the main thread.
            manager.executePendingTransactions();
            Tracker.onEvent(App.getContext(), "theme_store_splash");
        }
    }
}
