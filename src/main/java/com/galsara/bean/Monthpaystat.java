/*
 * Holds six ZhichuItem fields, each null until assigned.
 */
package com.galsara.bean;

/**
 * 本月花费实体
 */
public class Monthpaystat {
    public ZhichuItem C0;
    public ZhichuItem C1;
    public ZhichuItem C2;
    public ZhichuItem C3;
    public ZhichuItem C4;
    public ZhichuItem C5;
}
