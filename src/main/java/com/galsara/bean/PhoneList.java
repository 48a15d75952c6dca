/*
 * Holds PhoneInfo rows; the int total reads 0 when unset.
 */
package com.galsara.bean;

import java.util.List;

public class PhoneList {
    public List<PhoneInfo> rows;

    public int total;
}
