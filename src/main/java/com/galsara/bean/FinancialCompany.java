/*
 * Holds one institution record that combines agent fields, busi-prefixed fields, region fields and
 * counters, all as Strings with no behaviour. FinancialCompanyResult wraps a single record, and
 * CompanyList collects many.
 */
package com.galsara.bean;

public class FinancialCompany {
    public String adminverifycode;

    public String agentaddr;

    public String agentid;

    public String agentinfo;

    public String agentlogo_middle;

    public String agentlogo_original;

    public String agentlogo_small;

    public String agentname;

    public String agentscale;

    public String agentstatus;

    public String agenturl;

    public String backgroudpicid;

    public String backgroundpath;

    public String busiid;

    public String busilogo;

    public String busimemo;

    public String businame;

    public String busipath;

    public String busistatus;

    public String busitag;

    public String busitype;

    public String cityid;

    public String companykeys;

    public String companynum;

    public String content;

    public String dateline;

    public String displayorder;

    public String districtid;

    public String idshow;

    public String idtype;

    public String idvalue;

    public String infonum;

    public String lasttime;

    public String linkman;

    public String linktel;

    public String membernum;

    public String modifytime;

    /**
     * Counters such as msgnum are text, so compare them only after parsing; a String comparison
     * orders by characters and puts "10" before "9".
     */
    public String msgnum;

    public String newinfonum;

    public String newmsgnum;

    public String operateuid;

    public String operateuname;

    public String provinceid;

    public String regionpath;

    public String regionshow;

    public String userverifycode;
}
