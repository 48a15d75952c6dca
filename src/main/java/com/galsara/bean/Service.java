/*
 * Holds one service entry with its name, info and price as Strings. It also extends SuperBean, so
 * each row carries its own message, status_code and success fields.
 */
package com.galsara.bean;

public class Service
        extends SuperBean {
    public String agentid;

    public String agentname;

    public String dateline;

    public String linkid;

    public String modifytime;

    public String operateuid;

    public String operateuname;

    public String serviceid;

    public String serviceinfo;

    public String servicename;

    public String serviceprice;

    public String servicetypetext;
}
