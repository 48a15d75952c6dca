/*
 * Wraps an AdSetting under data; data's success is separate from this one.
 */
package com.galsara.bean;

public class AdSettingResult
        extends SuperBean {
    public AdSetting data;
}
