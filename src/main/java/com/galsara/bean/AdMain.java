/*
 * Holds an id type, an id value and a picture path, all null until assigned.
 */
package com.galsara.bean;

public class AdMain {
    public String idtype;

    public String idvalue;

    public String picpath;
}
