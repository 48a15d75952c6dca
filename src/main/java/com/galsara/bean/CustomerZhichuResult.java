/*
 * Pairs the SuperBean status fields with a single ZhichuDetail under data.
 */
package com.galsara.bean;

public class CustomerZhichuResult
        extends SuperBean {
    public ZhichuDetail data;
}
