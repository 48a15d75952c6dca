/*
 * Pairs the SuperBean status fields with one AccountAttach record under data.
 */
package com.galsara.bean;

public class AccountAttachResult
        extends SuperBean {
    public AccountAttach data;
}
