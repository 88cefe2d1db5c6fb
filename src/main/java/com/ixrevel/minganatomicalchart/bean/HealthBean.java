/*
 * Serializable record for one place in the nearby search list. SearchMapActivity parses a JSON
 * list into these and passes the tapped one to the map screen in a Bundle.
 */
package com.ixrevel.minganatomicalchart.bean;

import java.io.Serializable;

public class HealthBean implements Serializable {
    private String title;
    private String address;
    private String distance;
    private String lat;
    private String lng;
    private String tel;
    /**
     * The only non-string field, so a key missing under Gson's default mapping leaves it at 0.
     */
    private int data_from;

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getTel() {
        return tel;
    }

    public int getData_from() {
        return data_from;
    }
}
