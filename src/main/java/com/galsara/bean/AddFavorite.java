package com.galsara.bean;

/**
 * 添加收藏返回数据
 */
public class AddFavorite {

  /** 收藏id **/
  public String keepid;
}
