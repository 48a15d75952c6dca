/*
 * Pairs the SuperBean status fields with an AskList page under data.
 */
package com.galsara.bean;

public class AskListResult
        extends SuperBean {
    public AskList data;
}
