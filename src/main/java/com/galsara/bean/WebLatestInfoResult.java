/*
 * Extends SuperBean with a single WebLatestInfo item carried as data.
 */
package com.galsara.bean;

/**
 * 网络服务返回响应的某条资讯
 */
public class WebLatestInfoResult extends SuperBean {

    public WebLatestInfo data;

}
