/*
 * Extends SuperBean with a list of WebViewBean entries as its data.
 */
package com.galsara.bean;

import java.util.List;

public class WebViewBeanResult extends SuperBean {
	public List<WebViewBean> data;

}
