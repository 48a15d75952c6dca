package com.galsara.bean;

/**
 * All fields are Strings, including picwidth and picheight, and infostatus uses "1" and "0";
 * piclist is a single String here, unlike TopicDetail.
 */
public class WebLatestInfo {

    public String infoid;
    public String busiid;
    public String businame;
    public String title;// 标题
    public String brief;// 摘要
    public String content;// 内容
    public String picthumb;// 图片缩略图
    public String infostatus;// 状态（1：显示，0：隐藏）
    public String dateline;// 创建时间
    public String modifytime;// 修改时间
    public String operateuid;// 操作者id
    public String operateuname;// 操作者用户名
    public String actionid;// 类型ID
    public String actionname;// 类型名
    public String picwidth;// 图片宽度
    public String picheight;// 图片高度
    public String picid;// 图片ID
    public String picpath;// 图片路径
    public String piclist;// 图片列表

}
