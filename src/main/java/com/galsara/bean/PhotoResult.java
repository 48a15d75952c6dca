/*
 * Pairs the SuperBean status fields with one Photo under data.
 */
package com.galsara.bean;

public class PhotoResult extends SuperBean {
  public Photo data;
}
