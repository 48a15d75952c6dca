/*
 * Pairs the SuperBean status fields with one PhotoCustomer under data.
 */
package com.galsara.bean;

public class PhotoCustomerResult
        extends SuperBean {

    public PhotoCustomer data;
}
