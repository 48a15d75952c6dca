/*
 * Pairs the SuperBean status fields with one FinancialKnowledge record under data.
 */
package com.galsara.bean;

public class FinancialKnowledgeDetailResult
        extends SuperBean {
    public FinancialKnowledge data;
}
