/*
 * Adds resume and pause hooks to the base ad entity contract.
 */
package com.pellaren.sdk.adunion.api;

import androidx.annotation.Keep;

@Keep
public interface BYLifecycleAdEntity extends BYAdEntity {

  void onResume();

  void onPause();

}
