/*
 * Holds Photo rows; the total is a String, unlike the int totals in several other lists.
 */
package com.galsara.bean;

import java.util.List;

public class PhotoList {
  public List<Photo> rows;

  public String total;
}
