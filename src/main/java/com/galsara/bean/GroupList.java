/*
 * Holds Group rows; the int total reads 0 when unset.
 */
package com.galsara.bean;

import java.util.List;

public class GroupList {
    public List<Group> rows;

    public int total;
}
