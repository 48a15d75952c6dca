package com.galsara.bean;

/**
 * 客户详情行为笔记列表返回数据
 */
public class CustomerBeizhuListResult extends SuperBean {

  /** list **/
  public CustomerBeizhuList data;
}
