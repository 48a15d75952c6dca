/*
 * Holds one picture's id, path and thumbnail, plus a success flag that defaults to false.
 */
package com.galsara.bean;

public class PicResult {
    public String picid;

    public String picpath;

    public String picthumb;

    public boolean success;
}
