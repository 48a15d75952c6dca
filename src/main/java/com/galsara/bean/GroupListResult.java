/*
 * Pairs the SuperBean status fields with a GroupList under data.
 */
package com.galsara.bean;

public class GroupListResult
        extends SuperBean {
    public GroupList data;
}
