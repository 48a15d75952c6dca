/*
 * Pairs the SuperBean status fields with a CompanyList under data.
 */
package com.galsara.bean;

public class CompanyListResult extends SuperBean {

  /** list **/
  public CompanyList data;
}
