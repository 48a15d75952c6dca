/*
 * Carries Province entries as a bare List under data, with no total.
 */
package com.galsara.bean;

import java.util.List;

public class ProvinceResult extends SuperBean {

  public List<Province> data;

}
