/*
 * One page of Notice rows; all four int paging fields default to 0.
 */
package com.galsara.bean;

import java.util.List;

public class NoticeList {
    public int length;

    public int page;

    public List<Notice> rows;

    public int start;

    public int total;
}
