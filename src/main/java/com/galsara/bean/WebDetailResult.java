/*
 * Extends SuperBean with one WebMenuDetail carried in its data field.
 */
package com.galsara.bean;

public class WebDetailResult extends SuperBean{
	
	public WebMenuDetail data;
	
}
