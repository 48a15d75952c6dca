/*
 * Pairs the SuperBean status fields with one CustomerCompany under data.
 */
package com.galsara.bean;

public class CustomerCompanyResult
        extends SuperBean {
    public CustomerCompany data;
}
