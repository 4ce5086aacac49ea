/*
 * Holds the site roots and path pieces that screens join together to build their request URLs.
 */
package com.syvitix.dramastream;

public class Constant {

    /**
     * This root is mutable and starts empty; pages prefix it to relative paths, so it must be set
     * before they fetch.
     */
    public static String DOMAIN_MAIN="";
    public static final String DOMAIN_ONE_URL = "https://www1.dramacool.ch/";
    public static final String DOMAIN_TWO_URL = "https://watchasian.vc";
    public static final String SEARCH_SHOW_QUERY_URL = "https://dramacool.ch/search?type=movies&keyword=";
    public static final String POPULAR_DRAMA_URL = "https://dramacool.ch/most-popular-drama";
    public static final String RECENTLY_ADDED_PAGINATION = "/recently-added?page=";
    public static final String MOST_POPULAR_DRAMA_PAGINATION = "/most-popular-drama?page=";
}
