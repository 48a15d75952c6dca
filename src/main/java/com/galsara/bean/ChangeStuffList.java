/*
 * Holds ChangeStuff rows and an int total; there are no page or start fields.
 */
package com.galsara.bean;

import java.util.List;

public class ChangeStuffList {
    public List<ChangeStuff> rows;

    public int total;
}
