/*
 * Pairs the SuperBean status fields with one FinancialCompany under data.
 */
package com.galsara.bean;

public class FinancialCompanyResult
        extends SuperBean {
    public FinancialCompany data;
}
