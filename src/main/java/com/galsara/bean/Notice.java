/*
 * Holds one notice with agent logo fields. The ids, operator id and view count are ints that read
 * 0 when unset, while the remaining fields are Strings that read null.
 */
package com.galsara.bean;

public class Notice {
    public int agentid;

    public String agentlogo;

    public String agentlogo_middle;

    public String agentlogo_modifytime;

    public String agentlogo_small;

    public String agentname;

    public String dateline;

    public String modifytime;

    public String newflag;

    public String noticecontent;

    public int noticeid;

    public String noticetitle;

    public int operateuid;

    public String operateuname;

    public int viewnum;
}
