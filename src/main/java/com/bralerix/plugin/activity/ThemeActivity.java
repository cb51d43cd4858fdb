/*
 * Builds the theme screen, shows the opening ad through AdManager when one is ready, and turns
 * every back press into the back dialog instead of closing. The activity is the dialog's listener:
 * each button callback dismisses the dialog first, and only the negative button ends the screen.
 */
package com.bralerix.plugin.activity;

import android.os.Bundle;

import com.common.util.GooglePlay;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.back.BackDialogHelper;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.themestore.StoreShortCutManager;

/**
 * The main screen: shows the theme, the opening ad that the splash loaded, and the back dialog.
 */
@BaseActivity.PageName("page_theme")
public class ThemeActivity extends BaseActivity implements BackDialogHelper.OnDialogListener {

    private BackDialogHelper mBackDialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // Must exist before onBackPressed and onDestroy, which both use it without a null check.
        mBackDialogHelper = new BackDialogHelper(this);
        if (AdManager.getInstance().isOpeningAdReady()) {
            AdManager.getInstance().showMainAd(null, false);
        }
        StoreShortCutManager.createShortcut();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity itself; the only way out is through the dialog.
        mBackDialogHelper.showDialog(this, null);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so the dialog is not left attached to a destroyed
        // activity.
        mBackDialogHelper.dismiss();
        super.onDestroy();
    }

    @Override
    public void onShow() {
    }

    /**
     * Opens the store page of the theme's keyboard.
     */
    @Override
    public void onPositiveBtnClicked() {
        mBackDialogHelper.dismiss();
        GooglePlay.startGooglePlayByKochava(KeyboardInstallManager.INSTANCE.getKeyboardPkgName(this), this);
    }

    /**
     * Leaves the app.
     */
    @Override
    public void onNegativeBtnClicked() {
        mBackDialogHelper.dismiss();
        finish();
    }

    @Override
    public void onCloseBtnClicked() {
        mBackDialogHelper.dismiss();
    }
}
