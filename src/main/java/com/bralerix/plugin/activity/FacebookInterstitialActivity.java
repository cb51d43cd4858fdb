/*
 * Declares a plain Activity subclass with no added behavior; BrandInterstitialAcitivity extends
 * it.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;

public class FacebookInterstitialActivity extends Activity {
}
