/*
 * Pairs the SuperBean status fields with a PhoneList under data.
 */
package com.galsara.bean;

public class PhoneListResult
        extends SuperBean {
    public PhoneList data;
}
