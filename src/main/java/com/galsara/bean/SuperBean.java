/*
 * Shared base for the response wrappers and Service: message, an int status_code that defaults to
 * 0, and success, which defaults to false.
 */
package com.galsara.bean;

public class SuperBean {
    public String message;

    public int status_code;

    public boolean success;
}
