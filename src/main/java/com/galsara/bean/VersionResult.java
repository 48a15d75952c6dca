/*
 * Extends SuperBean with one Version carried as its data payload.
 */
package com.galsara.bean;

public class VersionResult extends SuperBean {

        public Version data;
}
