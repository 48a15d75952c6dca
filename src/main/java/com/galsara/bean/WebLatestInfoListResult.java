/*
 * Extends SuperBean with a WebLatestInfoList page in its data field.
 */
package com.galsara.bean;

public class WebLatestInfoListResult extends SuperBean {
	
	public WebLatestInfoList data;

}
