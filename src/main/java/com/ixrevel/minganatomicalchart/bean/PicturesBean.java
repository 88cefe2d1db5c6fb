/*
 * Read-only holder of one post URL, filled only by reflection.
 */
package com.ixrevel.minganatomicalchart.bean;

public class PicturesBean {
    private String post_url;

    public String getPost_url() {
        return post_url;
    }
}
