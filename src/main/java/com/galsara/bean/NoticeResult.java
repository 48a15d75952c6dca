/*
 * Pairs the SuperBean status fields with one Notice under data.
 */
package com.galsara.bean;

public class NoticeResult
        extends SuperBean {
    public Notice data;
}
