/*
 * Declares an empty interstitial activity that inherits everything from
 * FacebookInterstitialActivity.
 */
package com.bralerix.plugin.activity;

public class BrandInterstitialAcitivity extends FacebookInterstitialActivity {
}
