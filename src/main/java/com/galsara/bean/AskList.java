/*
 * One page of AskBean rows; the int paging fields read 0 when unset.
 */
package com.galsara.bean;

import java.util.List;

public class AskList {
    public int page;

    public List<AskBean> rows;

    public int start;

    public int total;
}
