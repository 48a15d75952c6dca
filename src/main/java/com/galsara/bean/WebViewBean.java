/*
 * Holds a code, a url and a name, all Strings with no defaults.
 */
package com.galsara.bean;

public class WebViewBean {

	public String code;
	public String url;
	public String name;
}
