/*
 * Extends SuperBean with a TopicList page carried in its data field.
 */
package com.galsara.bean;

public class TopicListResult extends SuperBean{
	
	   public TopicList data;
}
