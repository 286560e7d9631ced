/*
 * Banner ad contract: shown inside a container with an event listener, and closable.
 */
package com.pellaren.sdk.adunion.api;

import android.view.ViewGroup;

import androidx.annotation.Keep;

@Keep
public interface BYBannerAd extends BYLifecycleAdEntity {

  void show(ViewGroup container, OnBYBannerAdEventListener listener);

  void close();

}
