/*
 * Has the same shape as CustomerZhichuList: a String total and ZhichuDetail rows.
 */
package com.galsara.bean;

import java.util.List;

public class CustomerZhichu {

    /**
     * 总数
     **/
    public String total;
    /**
     * 笔记
     **/
    public List<ZhichuDetail> rows;
}
