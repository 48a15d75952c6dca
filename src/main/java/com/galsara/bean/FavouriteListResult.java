/*
 * Pairs the SuperBean status fields with a FavouriteList under data.
 */
package com.galsara.bean;

public class FavouriteListResult
        extends SuperBean {
    public FavouriteList data;
}
