/*
 * A page of WebLatestInfo rows plus an int total that defaults to 0.
 */
package com.galsara.bean;

import java.util.List;

public class WebLatestInfoList {
	
	public int total;
	public List<WebLatestInfo> rows;

}
