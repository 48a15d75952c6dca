/*
 * Holds contact details for an agent. CustomerCompany nests this type as agentinfo, which is null
 * until assigned.
 */
package com.galsara.bean;

public class CompanyAgent {
    public String agentaddr;

    public String agentname;

    public String linkman;

    public String linktel;

    public String realname;

    public String userid;

    public String usermobile;

    public String username;

    public String usertel;
}
