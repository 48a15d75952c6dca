/*
 * Holds one message between an agent side and a company side, with logo variants for each side and
 * an optional picture. Every field is a String except pic_result, a nested PicResult that stays
 * null until assigned.
 */
package com.galsara.bean;

public class AskBean {
    public String agentid;

    public String agentlogo;

    public String agentlogo_middle;

    public String agentlogo_modifytime;

    public String agentlogo_small;

    public String agentname;

    public String agentuserid;

    public String agentusername;

    public String companyid;

    public String companylogo;

    public String companylogo_middle;

    public String companylogo_modifytime;

    public String companylogo_small;

    public String companyname;

    public String companyuserid;

    public String companyusername;

    public String dateline;

    public String modifytime;

    public String msgcontent;

    public String msgid;

    public String msgstatus;

    public String msgtype;

    public String newflag;

    public String operateuid;

    public String operateuname;

    /**
     * Nothing here creates this object, so check it for null before reading picid, picpath or
     * picthumb.
     */
    public PicResult pic_result;

    public String picid;

    public String picpath;

    public String picthumb;
}
