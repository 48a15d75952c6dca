/*
 * Pairs a money String with a boxed Double percent that may be null.
 */
package com.galsara.bean;

public class ZhichuItem {

public String money;
	
	public Double percent;
}
