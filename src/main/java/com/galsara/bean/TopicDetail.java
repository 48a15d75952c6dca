/*
 * Holds the full detail of one topic: most list-row fields plus message, ip and a picture list.
 * Every scalar field is a String with no default, so any unset field reads as null.
 */
package com.galsara.bean;

import java.util.List;

public class TopicDetail {
    public String keepid;
    /**
     * The picture list starts null when unset, so check it before iterating.
     */
    public List<PictureBean> piclist;
    public String digest;
    public String lastpost;
    public String username;
    public String displayorder;
    public String message;
    public String isthread;
    public String avatar_small;
    public String postid;
    public String dateline;
    public String operateuid;
    public String operateuname;
    public String modifytime;
    public String ip;
    public String typeid;
    public String typename;
    public String groupid;
    public String groupname;
    public String threadid;
    public String hot;
    public String avatar;
    public String subject;
    public String brief;
    public String threadtype;
    public String userid;
    public String lastauthor;
    public String viewnum;
    public String lastauthorid;
    public String avatar_modifytime;
    public String recommend;
    /**
     * picnum is a separate String count; nothing in this class keeps it equal to the size of
     * piclist.
     */
    public String picnum;
    public String replynum;
    public String picid;
    public String avatar_middle;
    public String picpath;
    public String picthumb;
}
