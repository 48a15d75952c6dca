/*
 * Holds a setting string, a modify time and its own success flag, which defaults to false.
 */
package com.galsara.bean;

public class AdSetting {
    public String companyadopen;

    public String modifytime;

    public boolean success;
}
