/*
 * Interstitial ad with two show overloads, one taking an Activity and one taking a plain Context.
 */
package com.pellaren.sdk.adunion.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface BYInterstitialAd extends BYAdEntity {

  void show(Activity activity, OnBYInterstitialAdEventListener listener);

  void show(Context context, OnBYInterstitialAdEventListener listener);

}
