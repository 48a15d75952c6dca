/*
 * Pairs the SuperBean status fields with one AskBean under data.
 */
package com.galsara.bean;

public class AskResult
        extends SuperBean {
    public AskBean data;
}
