// Stand-in for the ad SDK's com.google.android.gms.ads.InterstitialAd: a full-screen ad loaded
// for a unit id. show() opens AdActivity, the stand-in's full-screen ad screen; the listener hears
// onAdOpened when it shows and onAdClosed when it closes. A shown ad is no longer loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

public final class InterstitialAd {
    /** Ads on screen, by the id that AdActivity gets in its intent. */
    static final SparseArray<InterstitialAd> sShowing = new SparseArray<>();
    private static int sNextShowId = 1;

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * An unset unit id fails as an invalid request here, while the SDK throws
     * IllegalStateException from loadAd.
     */
    public void loadAd(AdRequest request) {
        mLoading = true;
        mLoaded = false;
        AdRequest.answerLater(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                int errorCode = AdRequest.errorCodeFor(mContext, mAdUnitId);
                if (errorCode == AdRequest.FILL) {
                    mLoaded = true;
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        int showId = sNextShowId++;
        sShowing.put(showId, this);
        Intent intent = new Intent(mContext, AdActivity.class);
        intent.putExtra(AdActivity.EXTRA_SHOW_ID, showId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    String getAdUnitId() {
        return mAdUnitId;
    }

    AdListener getAdListener() {
        return mAdListener;
    }
}
