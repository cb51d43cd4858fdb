/*
 * onFinishInflate finds the four child views after XML inflation, so the setters work only from
 * then on. startAnimation posts mFlashRunnable, which starts one FlashButton sweep and posts
 * itself again every FLASH_INTERVAL. cancelAnimation removes it, which ends the cycle.
 */
package com.bralerix.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.cleaner.FlashButton;

/**
 * The keyboard install page: logo, round preview image, description and the flashing install
 * button. The flash sweeps once per cycle while the animation runs.
 */
public class SplashInstallView extends RelativeLayout {
    /**
     * Milliseconds between the starts of two sweeps.
     */
    private static final long FLASH_INTERVAL = 2500;

    private ImageView mLogo;
    private ImageView mRoundImage;
    private TextView mDescription;
    private FlashButton mInstallButton;

    private final Runnable mFlashRunnable = new Runnable() {
        @Override
        public void run() {
            mInstallButton.startAnimation();
            // Posting itself again is what makes the cycle; nothing else repeats it.
            postDelayed(this, FLASH_INTERVAL);
        }
    };

    public SplashInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogo = (ImageView) findViewById(R.id.splash_install_logo);
        mRoundImage = (ImageView) findViewById(R.id.splash_install_round_image);
        mDescription = (TextView) findViewById(R.id.splash_install_description);
        // The inflated layout must contain these ids; a missing one leaves its field null and the
        // matching setter throws.
        mInstallButton = (FlashButton) findViewById(R.id.btn_install);
        // One sweep per start; the view repeats it and can stop it.
        mInstallButton.setRepeatCount(0);
    }

    public void setLogo(int resId) {
        mLogo.setImageResource(resId);
    }

    public void setInstallDescription(CharSequence description) {
        mDescription.setText(description);
    }

    public void setRoundImageResource(int resId) {
        mRoundImage.setImageResource(resId);
    }

    public void setRoundImageUrl(String url) {
        // The placeholder shows until the download finishes and also stays if it fails.
        Glide.with(getContext()).load(url).placeholder(R.drawable.keyboard_preview).into(mRoundImage);
    }

    public void setOnInstallListener(OnClickListener listener) {
        mInstallButton.setOnClickListener(listener);
    }

    public void startAnimation() {
        // Removing first keeps repeated starts from running two loops, which would flash twice per
        // interval.
        removeCallbacks(mFlashRunnable);
        post(mFlashRunnable);
    }

    public void cancelAnimation() {
        // Only future sweeps stop; this does not touch a sweep the button has already begun.
        removeCallbacks(mFlashRunnable);
    }
}
