/*
 * Pairs the inherited SuperBean fields with one TopicDetail held in data.
 */
package com.galsara.bean;

public class TopicDetailResult extends SuperBean {
    public TopicDetail data;
}
