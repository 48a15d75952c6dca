/*
 * One page of AccountAttach rows; the int paging fields read 0 when unset.
 */
package com.galsara.bean;

import java.util.List;

public class AccountAttachList {
    public int page;

    public List<AccountAttach> rows;

    public int start;

    public int total;
}
