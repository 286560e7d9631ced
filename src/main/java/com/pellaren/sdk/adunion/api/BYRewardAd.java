/*
 * Reward ad that reports its validity status and shows from an Activity or a Context.
 */
package com.pellaren.sdk.adunion.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface BYRewardAd extends BYAdEntity {

  BYAdValidityStatus getValidityStatus();

  void show(Activity activity, OnBYRewardAdEventListener listener);

  void show(Context context, OnBYRewardAdEventListener listener);

}
