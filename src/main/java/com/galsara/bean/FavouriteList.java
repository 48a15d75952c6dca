package com.galsara.bean;

import java.util.List;

/**
 * 收藏企业列表返回数据
 */
public class FavouriteList {
    /**
     * 返回总数
     **/
    public String total;
    /**
     * 收藏集合
     **/
    public List<FavouriteCompany> rows;

}
