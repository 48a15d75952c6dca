/*
 * Pairs the SuperBean status fields with a FinancialKnowledgeList under data.
 */
package com.galsara.bean;

/**
 * 金融知识返回数据(包含金融头条)
 */
public class FinancialKnowledgeListResult
        extends SuperBean {
    public FinancialKnowledgeList data;
}
