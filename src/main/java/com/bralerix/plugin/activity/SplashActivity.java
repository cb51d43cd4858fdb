package com.bralerix.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.common.util.PackageUtil;
import com.bralerix.plugin.fragment.SplashFragment;
import com.bralerix.plugin.fragment.SplashInstallFragment;
import com.bralerix.plugin.manager.GuideInstallKikaKeyboardManager;
import com.bralerix.plugin.manager.KeyboardInstallManager;

/**
 * The launcher. Holds one fragment: the keyboard install page while the theme's keyboard is not
 * installed and the show limit allows it, otherwise the loading splash that opens ThemeActivity.
 */
@BaseActivity.PageName("page_splash")
public class SplashActivity extends BaseActivity {
    /**
     * Request code of the exit ad that the install page starts on back; its return offers the
     * exit install dialog.
     */
    public static final int REQUEST_CODE_GUIDE_EXIT_AD_ACTIVITY = 1001;

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The fragment manager has restored the fragment shown before.
            mFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // A fragment is chosen on a first start, or when none was restored.
        if (mFragment == null) {
            String keyboardPkgName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(this);
            // Both conditions must hold. The show is logged only when the install page is actually
            // chosen, never on a restore.
            if (!PackageUtil.isPackageInstalled(this, keyboardPkgName)
                    && GuideInstallKikaKeyboardManager.getInstance().canShowInstallPage(this)) {
                mFragment = SplashInstallFragment.newInstance();
                GuideInstallKikaKeyboardManager.getInstance().logInstallShowTimeAndCount(this);
            } else {
                mFragment = SplashFragment.newInstance();
            }
            // The fragment goes into android.R.id.content, which is where onCreate looks for it
            // after a restore.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The install page may take back for itself. Otherwise the default back finishes the
        // screen.
        if (mFragment instanceof SplashInstallFragment
                && ((SplashInstallFragment) mFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs whatever the exit ad's result code, so a closed ad and one that failed to show
        // both lead to the dialog.
        if (requestCode == REQUEST_CODE_GUIDE_EXIT_AD_ACTIVITY && mFragment instanceof SplashInstallFragment) {
            ((SplashInstallFragment) mFragment).showExitInstallDialog();
        }
    }
}
