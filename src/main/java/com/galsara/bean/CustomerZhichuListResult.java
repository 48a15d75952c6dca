package com.galsara.bean;

/**
 * 客户详情每日开支笔记列表返回数据
 */
public class CustomerZhichuListResult extends SuperBean {

  /** list **/
  public CustomerZhichuList data;
}
