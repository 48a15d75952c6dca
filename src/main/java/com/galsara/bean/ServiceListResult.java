/*
 * Pairs the SuperBean status fields with a ServiceListDataResult under data.
 */
package com.galsara.bean;

public class ServiceListResult
        extends SuperBean {
    public ServiceListDataResult data;
}
