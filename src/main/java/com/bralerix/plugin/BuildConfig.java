package com.bralerix.plugin;

/**
 * Build flags of the plug-in. Every feature that the code gates is on in this build.
 */
public final class BuildConfig {
    public static final boolean SHOW_AD = true;
    public static final boolean SHOW_THEME_STORE = true;
    public static final boolean SHOW_NOTIFICATION = true;
    public static final boolean THEME_APPLY_USE_NATIVE_ADMOD_AD = true;
    public static final boolean ENABLE_FEATURE_1_AND_3 = true;
    public static final boolean SHOW_GUIDE_EXIT_AD = true;

    /** Flavour texts: the emoji keyboard flavour, on the Kika / Pro keyboard. */
    public static final boolean EMOJI = true;
    public static final boolean KIKA_OR_PRO = true;
}
