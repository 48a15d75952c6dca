package com.galsara.bean;

/**
 * 金融机构信息
 */
public class AdminAgent {

  /** 金融机构编号 **/
  public String groupid;
  /** 金融机构名称 **/
  public String groupname;
}
