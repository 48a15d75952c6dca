/*
 * Pairs the SuperBean status fields with one GroupDetail under data.
 */
package com.galsara.bean;

public class GroupDetailResult
        extends SuperBean {
    public GroupDetail data;
}
