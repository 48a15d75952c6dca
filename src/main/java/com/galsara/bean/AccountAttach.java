/*
 * Holds one account record and its attached picture data as public String fields, with no
 * behaviour. AccountAttachList collects these records page by page, and AccountAttachResult wraps
 * a single one.
 */
package com.galsara.bean;

public class AccountAttach {
    public String accountcompany;

    public String accountid;

    public String accountinfo;

    public String accountmain;

    /**
     * The amount is stored as text, so any arithmetic needs an explicit parse, and that parse
     * throws on null or non-numeric values.
     */
    public String accountmoney;

    public String accountmonth;

    public String accounttype;

    public String accountyear;

    public String agentid;

    public String agentname;

    public String companyid;

    public String companyname;

    public String dateline;

    public String modifytime;

    public String operateuid;

    public String operateuname;

    /**
     * Picture height and width are also Strings, so they need parsing before any size calculation.
     */
    public String picheight;

    public String picid;

    public String piclist;

    public String picnum;

    public String picpath;

    public String picthumb;

    public String picwidth;
}
