/*
 * Pairs the SuperBean status fields with a PhotoCustomerList under data.
 */
package com.galsara.bean;

/**
 * 客户详情——统计名片接口返回数据
 */
public class PhotoCustomerListResult
        extends SuperBean {
    public PhotoCustomerList data;
}
