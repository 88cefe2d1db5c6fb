/*
 * Immutable entry that pairs an int image with a type label and a URL, all fixed by the
 * constructor and read through getters.
 */
package com.ixrevel.minganatomicalchart.bean;

public class TypeBean {
    private int image;
    private String type;
    private String url;

    public TypeBean(int image, String type, String url) {
        this.image = image;
        this.type = type;
        this.url = url;
    }

    public int getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
