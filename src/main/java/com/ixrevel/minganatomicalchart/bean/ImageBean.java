/*
 * Read-only holder of one image string, filled only by reflection.
 */
package com.ixrevel.minganatomicalchart.bean;

public class ImageBean {
    private String image;

    public String getImage() {
        return image;
    }
}
