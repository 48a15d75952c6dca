package com.galsara.bean;

import java.util.List;

/**
 * 客户详情行为笔记列表数据
 */
public class CustomerBeizhuList {

    /**
     * 总数
     **/
    public String total;
    /**
     * 笔记
     **/
    public List<Beizhu> rows;
}
