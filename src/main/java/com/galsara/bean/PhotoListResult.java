/*
 * Pairs the SuperBean status fields with a PhotoList under data.
 */
package com.galsara.bean;

public class PhotoListResult extends SuperBean {
  public PhotoList data;
}
