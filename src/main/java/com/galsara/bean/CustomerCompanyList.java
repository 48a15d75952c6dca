/*
 * Holds CustomerCompany rows; the total is a String, unlike the int totals in several other lists.
 */
package com.galsara.bean;

import java.util.List;

public class CustomerCompanyList {

    /**
     * 总数
     **/
    public String total;
    /**
     * 客户企业
     **/
    public List<CustomerCompany> rows;
}
