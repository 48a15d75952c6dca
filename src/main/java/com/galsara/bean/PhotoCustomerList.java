/*
 * The String total and the rows list both stay null until assigned.
 */
package com.galsara.bean;

import java.util.List;

/**
 * 客户详情——统计名片集合
 */
public class PhotoCustomerList {

    /** 总数 **/
    public String total;
    public List<PhotoCustomer> rows;
}
