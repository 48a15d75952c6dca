/*
 * Pairs the SuperBean status fields with a NoticeList page under data.
 */
package com.galsara.bean;

public class NoticeListResult
        extends SuperBean {
    public NoticeList data;
}
