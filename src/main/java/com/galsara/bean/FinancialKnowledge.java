/*
 * Holds one article record with category, source, author and picture fields, all Strings.
 * FinancialKnowledgeList pages many of these records, and FinancialKnowledgeDetailResult wraps
 * one.
 */
package com.galsara.bean;

/**
 * 金融知识,金融头条列表
 * ,金融知识,金融头条
 */
public class FinancialKnowledge {
    public String author;

    public String authorid;

    public String brief;

    public String catepath;

    public String catid;

    public String catname;

    public String catshow;

    public String content;

    public String dateline;

    /**
     * displayorder is a String, so sorting on it directly puts "10" before "2"; parse it first for
     * numeric order.
     */
    public String displayorder;

    public String infoid;

    public String infostatus;

    public String infotype;

    public String istop;

    public String modifytime;

    public String operateuid;

    public String operateuname;

    public String picid;

    public String picnum;

    public String picpath;

    public String picthumb;

    public String sourceid;

    public String sourcename;

    public String sourcetype;

    public String title;
}
