/*
 * Holds FinancialCompany rows; the int total reads 0 when unset.
 */
package com.galsara.bean;

import java.util.List;

public class CompanyList {

  /** 客户总数 **/
  public int total;
  /** 客户 **/
  public List<FinancialCompany> rows;
}
