package com.pellaren.sdk.adunion.api;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.pellaren.sdk.adunion.ad.internal.GDTNativeRenderAdInfo;
import com.pellaren.sdk.adunion.ad.thirdparty.tencent.GDTVideoOption;
import com.pellaren.sdk.adunion.widgets.feedad.GDTMediaView;
import com.pellaren.sdk.adunion.widgets.feedad.GDTNativeAdContainer;

import java.util.List;

/**
 * Native ad whose views the caller lays out. It exposes GDTNativeRenderAdInfo data and, through
 * BYLifecycleAdEntity, onResume and onPause alongside release and setChanceId. The bind methods
 * attach its content to caller-owned views.
 */
@Keep
public interface BYGDTNativeRenderAd extends GDTNativeRenderAdInfo, BYLifecycleAdEntity {

  /**
   * 绑定广告数据到 GDTNativeAdContainer
   *
   * @param container 广告容器
   * @param layoutParams 布局参数
   * @param clickViews 广告可点击区域
   * @param creativeViews 广告可创意区域
   * @param listener 交互事件中关键环节的反馈
   */
  void bindAdToView(GDTNativeAdContainer container,
      FrameLayout.LayoutParams layoutParams,
      List<? extends View> clickViews,
      List<? extends View> creativeViews,
      OnBYGDTNativeRenderAdEventListener listener);

  /**
   * 绑定视频到 GDTMediaView。
   *
   * @param mediaView 广告内容视图
   * @param videoOption 视频配置
   * @param listener 广告视频事件回调接口
   */
  void bindMediaView(GDTMediaView mediaView, GDTVideoOption videoOption, OnBYGDTNativeADMediaListener listener);

  /**
   * 绑定图片到 List<ImageView>。
   *
   * @param imageViews ImageView列表
   * @param count ImageView个数
   */
  void bindImageViews(List<? extends ImageView> imageViews, int count);

  /**
   * 绑定行为按钮视图。
   *
   * @param ctaViews 行为按钮视图
   */
  void bindCTAViews(List<? extends View> ctaViews);

}
