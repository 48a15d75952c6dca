/*
 * Pairs the SuperBean status fields with a CustomerCompanyList under data.
 */
package com.galsara.bean;

public class CustomerCompanyListResult extends SuperBean{
    public CustomerCompanyList data;
}
