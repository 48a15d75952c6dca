/*
 * Pairs the SuperBean status fields with an AccountFinancialList page under data.
 */
package com.galsara.bean;

public class AccountFinancialListResult
        extends SuperBean {
    public AccountFinancialList data;
}
