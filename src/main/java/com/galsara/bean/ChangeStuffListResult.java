/*
 * Pairs the SuperBean status fields with a ChangeStuffList under data.
 */
package com.galsara.bean;

public class ChangeStuffListResult
        extends SuperBean {
    public ChangeStuffList data;


}
