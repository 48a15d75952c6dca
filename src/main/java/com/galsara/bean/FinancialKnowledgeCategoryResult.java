/*
 * Carries the categories as a bare List under data, with no total or paging wrapper.
 */
package com.galsara.bean;

import java.util.List;

public class FinancialKnowledgeCategoryResult
        extends SuperBean {
    public List<FinancialKnowledgeCategory> data;
}
