package com.galsara.bean;

/**
 * 收藏企业实体类
 */
public class FavouriteCompany {

    /**
     * 用户id
     **/
    public String userid;
    /**
     * 收藏id号
     **/
    public String keepid;
    /**
     * 公司id号
     **/
    public String companyid;
    /**
     * 公司名称
     **/
    public String companyname;
    /**
     * 用户名称
     **/
    public String username;
    /**
     * 添加信息的操作人id
     **/
    public String operateuid;
    /**
     * 异动时间
     **/
    public String modifytime;
    /**
     * 用户收藏某个企业的备注
     **/
    public String companymemo;
    /**
     * 用户添加收藏某个企业的时间
     **/
    public String dateline;
    /**
     * 添加收藏的人的真名
     **/
    public String operateuname;
}
