/*
 * Splash ad with lifecycle hooks, shown into a container view with a listener.
 */
package com.pellaren.sdk.adunion.api;

import android.view.ViewGroup;

import androidx.annotation.Keep;

@Keep
public interface BYSplashAd extends BYLifecycleAdEntity {

  void show(ViewGroup container, OnBYSplashAdEventListener listener);

}
