/*
 * Pairs the SuperBean status fields with one Service under data.
 */
package com.galsara.bean;

public class ServiceResult
        extends SuperBean {
    public Service data;
}
