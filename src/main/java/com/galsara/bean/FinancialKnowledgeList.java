/*
 * Both total and rows stay null until assigned, so an empty result needs a null check.
 */
package com.galsara.bean;

import java.util.List;

/**
 * 金融知识,金融头条列表
 */
public class FinancialKnowledgeList {

    /**
     * 总数
     **/
    public String total;
    public List<FinancialKnowledge> rows;
}
