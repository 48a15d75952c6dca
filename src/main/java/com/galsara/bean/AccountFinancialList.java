/*
 * One page of AccountFinancial rows; the int paging fields read 0 when unset.
 */
package com.galsara.bean;

import java.util.List;

public class AccountFinancialList {
  public int page;

  public List<AccountFinancial> rows;

  public int start;

  public int total;
}
