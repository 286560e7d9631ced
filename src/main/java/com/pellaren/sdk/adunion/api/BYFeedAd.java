/*
 * Feed ad that is shown into a given container with its listener and closed separately.
 */
package com.pellaren.sdk.adunion.api;

import android.view.ViewGroup;

import androidx.annotation.Keep;

@Keep
public interface BYFeedAd extends BYLifecycleAdEntity {

  void show(ViewGroup container, OnBYFeedAdEventListener listener);

  void close();

}
