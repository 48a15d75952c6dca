/*
 * Holds one company-owned picture record; it mirrors Photo, with companyid and companyname in
 * place of the agent fields.
 */
package com.galsara.bean;

public class PhotoCustomer {
    public String companyid;

    public String companyname;

    public String dateline;

    public String linkid;

    public String modifytime;

    public String operateuid;

    public String operateuname;

    public String picid;

    public String picpath;

    public String picthumb;

    public String pictitle;
}
