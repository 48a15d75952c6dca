/*
 * Pairs the SuperBean status fields with a ReplyList under data.
 */
package com.galsara.bean;

public class ReplyListResult
        extends SuperBean {
    public ReplyList data;
}
