/*
 * Holds one row of a topic list. Every field, including counts such as replynum and viewnum and
 * times such as dateline, is a String with no default, so unset fields are null and callers parse
 * numbers themselves.
 */
package com.galsara.bean;

public class Topic {
    public String threadid;
    public String picpath;
    public String dateline;
    public String subject;
    public String typeid;
    public String groupid;
    public String userid;
    public String avatar_small;
    public String username;
    public String digest;
    public String operateuname;
    /**
     * The reply count is stored as text, so parse it before doing arithmetic and expect null when
     * the server omitted it.
     */
    public String replynum;
    public String displayorder;
    public String agentname;
    public String avatar_middle;
    public String lastpost;
    public String picthumb;
    public String lastauthor;
    public String lastauthorid;
    public String viewnum;
    public String operateuid;
    public String modifytime;
    public String typename;
    public String groupname;
    public String hot;
    public String brief;
    public String picid;
}
