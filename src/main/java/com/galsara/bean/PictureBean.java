package com.galsara.bean;

/**
 * 图片
 */
public class PictureBean {

  /** PIC_ID **/
  public String picid;
  /** 图片路径 **/
  public String picpath;
  /** 图片缩略图 **/
  public String picthumb;
  /** 图片宽度 **/
  public int picwidth;
  /** 图片高度 **/
  public int picheight;
}
