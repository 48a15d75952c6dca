/*
 * Holds Reply rows; the int total reads 0 when unset.
 */
package com.galsara.bean;

import java.util.List;

public class ReplyList {
    public List<Reply> rows;

    public int total;
}
