/*
 * One node of a menu tree. children holds nested WebMenu nodes of the same type, so the tree can
 * have any depth, and a node whose children were never set has a null list.
 */
package com.galsara.bean;

import java.util.List;

public class WebMenu {
	
	public String actionid;
	public String parentid;
	public String displayorder;
	public String actionlevel;
	public String actionname;
	public String actionurl;
	public String iconCls;
	public String actiontype;
	public List<WebMenu> children;
	
}
