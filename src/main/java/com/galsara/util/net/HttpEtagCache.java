/*
 * Pairs a url's stored ETag with its cached body for conditional requests.
 */
package com.galsara.util.net;

/**
 * 同时保存ETag和内容 
 *
 */
public class HttpEtagCache {
    public String eTag;
    public String cacheContent;
}
