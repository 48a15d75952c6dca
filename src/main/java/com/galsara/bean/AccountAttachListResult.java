/*
 * Pairs the SuperBean status fields with an AccountAttachList page under data.
 */
package com.galsara.bean;

public class AccountAttachListResult
        extends SuperBean {
    public AccountAttachList data;
}
