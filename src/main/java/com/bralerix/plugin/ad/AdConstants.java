package com.bralerix.plugin.ad;

/**
 * Names shared by the ad layer. AdManager keys its maps by the ordinal of an AdUnit.
 */
public class AdConstants {

    /**
     * Order matters. AdManager keys its maps by ordinal, so inserting or reordering units changes
     * every key, including the EXTRA_KEY_NATIVE_AD_ID values in intents.
     */
    public enum AdUnit {
        Ins_splash,
        Ins_active,
        Ins_back,
        Ins_locker,
        Banner_main,
        /**
         * Most units pair with a _Default unit. ResultBaseActivity falls back to its default unit
         * when the first fails to load.
         */
        Banner_main_default,
        Native_recommend,
        Native_back,
        Native_home,
        Native_locker,
        Native_Theme_Apply,
        Native_Theme_Apply_Default,
        Native_Guide_Exit,
        Native_Guide_Exit_Default,
        Native_Boosting,
        Native_Boosting_Default,
        Native_Boost_done,
        Native_Boost_done_Default,
        Native_Battery_Boosting,
        Native_Battery_Boosting_Default,
        Native_Battery_Boost_done,
        Native_Battery_Boost_done_Default,
        Native_Theme_Store_Splash,
        Native_Theme_Store_Splash_Default,
        Native_Theme_Store_Detail,
        Native_Theme_Store_Detail_Default,
        Native_Try_Out_KB_Boosting,
        Native_Try_Out_KB_Boosting_Default,
        Native_Try_Out_KB_Boost_done,
        Native_Try_Out_KB_Boost_done_Default
    }

    /**
     * How AdManager.loadAd picks the network when the Facebook app is installed.
     */
    public enum AdStrategy {
        Integrated_ins, Native_ins
    }

    public enum AdType {
        Facebook, Admob
    }
}
