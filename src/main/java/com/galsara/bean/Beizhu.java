/*
 * Holds one dated note row tied to an account, an agent and a company. Day, month, year and amount
 * are Strings, so date or number use needs parsing.
 */
package com.galsara.bean;

public class Beizhu {
    public String accountday;

    public String accountid;

    public String accountmoney;

    public String accountmonth;

    public String accounttitle;

    public String accounttype;

    public String accountyear;

    public String agentid;

    public String agentname;

    public String companyid;

    public String companyname;

    public String dateline;

    public String noteid;

    public String operateuid;

    public String operateuname;
}
