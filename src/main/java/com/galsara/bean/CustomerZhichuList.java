package com.galsara.bean;

import java.util.List;

/**
 * 客户详情每日开支笔记列表数据
 */
public class CustomerZhichuList {

    /**
     * 总数
     **/
    public String total;
    /**
     * 笔记
     **/
    public List<ZhichuDetail> rows;
}
