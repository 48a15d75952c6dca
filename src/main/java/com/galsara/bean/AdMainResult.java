/*
 * Pairs the SuperBean status fields with one AdMain under data.
 */
package com.galsara.bean;

public class AdMainResult
        extends SuperBean {
    public AdMain data;
}
