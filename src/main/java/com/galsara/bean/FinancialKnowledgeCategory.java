/*
 * Holds one category record with a parentid, a level, a path and a child count. All of these are
 * Strings, with no behaviour.
 */
package com.galsara.bean;

public class FinancialKnowledgeCategory {
    public String catid;

    public String catlevel;

    public String catname;

    public String catpath;

    public String catshow;

    public String childcount;

    public String dateline;

    public String displayorder;

    public String modifytime;

    public String operateuid;

    public String operateuname;

    public String parentid;
}
