/*
 * One page of topics: rows holds the items, and total is an int that defaults to 0.
 */
package com.galsara.bean;

import java.util.List;

public class TopicList {
    public List<Topic> rows;
    public int total;
}
