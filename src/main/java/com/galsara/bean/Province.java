/*
 * Holds an id and display text pair; ProvinceResult carries a list of these.
 */
package com.galsara.bean;

public class Province {

  public String id;
  public String text;
}
