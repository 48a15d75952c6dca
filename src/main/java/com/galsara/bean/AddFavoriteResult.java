package com.galsara.bean;

/**
 * 添加收藏返回数据
 */
public class AddFavoriteResult extends SuperBean {

  /** 收藏数据 **/
  public AddFavorite data;
}
