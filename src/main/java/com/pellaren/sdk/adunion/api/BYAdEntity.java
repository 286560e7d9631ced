package com.pellaren.sdk.adunion.api;

import androidx.annotation.Keep;

/**
 * 广告实体通用interface
 *
 */
@Keep
public interface BYAdEntity extends BYAdBidding {

  /**
   * 推广信息
   */
  BYAdInfo getAdInfo();

  /**
   * 释放广告客户端的资源
   */
  void release();

  /**
   * 设置外部业务ID
   *
   * @param chanceId 外部业务ID
   */
  void setChanceId(String chanceId);

}
