/*
 * Carries identifying Strings plus the root list of a WebMenu tree in action_tree.
 */
package com.galsara.bean;

import java.util.List;

public class WebMenuDetail {
	
	public String keepid;
	public String businame;
	public String busiid;
	public String idtype;
	public String idvalue;
	
	public List<WebMenu> action_tree;

}
