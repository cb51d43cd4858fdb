package com.bralerix.plugin.ad;

/**
 * One ad unit's state in AdManager: its ids, the network that served it, load counters and the
 * loaded SDK object.
 */
public class Ad {
    /** Name of the AdConstants.AdUnit. */
    private String adUnit;
    private String fbAdUnitId;
    private String admobAdUnitId;
    /** Name of the AdConstants.AdType. */
    private String adType;
    /** Loads requested for this unit. */
    private int times;
    /** Result of the last load or show. */
    private boolean state;
    /** Milliseconds from the request to its answer. */
    private long duration;
    private int reloadCount;
    /** The loaded AdMob object, for example an InterstitialAd. */
    private Object admobAd;
    private AdListener adListener;

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * This field has no getter and is read only by toString.
     */
    public void setFbAdUnitId(String fbAdUnitId) {
        this.fbAdUnitId = fbAdUnitId;
    }

    public String getAdmobAdUnitId() {
        return admobAdUnitId;
    }

    public void setAdmobAdUnitId(String admobAdUnitId) {
        this.admobAdUnitId = admobAdUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getReloadCount() {
        return reloadCount;
    }

    public void setReloadCount(int reloadCount) {
        this.reloadCount = reloadCount;
    }

    public Object getAdmobAd() {
        return admobAd;
    }

    /**
     * This is an Object because a unit may hold different AdMob types, so callers cast it back to
     * the type they stored.
     */
    public void setAdmobAd(Object admobAd) {
        this.admobAd = admobAd;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String toString() {
        // The listener is left out.
        return "Ad{adUnit=" + adUnit
                + ", fbAdUnitId=" + fbAdUnitId
                + ", admobAdUnitId=" + admobAdUnitId
                + ", adType=" + adType
                + ", times=" + times
                + ", state=" + state
                + ", duration=" + duration
                + ", reloadCount=" + reloadCount
                + ", admobAd=" + admobAd
                + "}";
    }
}
