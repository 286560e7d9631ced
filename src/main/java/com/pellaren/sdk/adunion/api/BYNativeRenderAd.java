/*
 * Native-render ad with lifecycle hooks that binds a view group and its clickable child views to
 * an event listener.
 */
package com.pellaren.sdk.adunion.api;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.pellaren.sdk.adunion.ad.internal.NativeRenderAdInfo;

import java.util.List;

@Keep
public interface BYNativeRenderAd extends NativeRenderAdInfo, BYLifecycleAdEntity {

  void registerViewForInteraction(ViewGroup viewGroup, List<? extends View> clickViews,
      OnBYNativeRenderAdEventListener listener);

}
