/*
 * Serializable read-only pair of a price and a trade number, both kept as strings.
 */
package com.ixrevel.minganatomicalchart.bean;

import java.io.Serializable;

public class PayBean implements Serializable {
    private String price;
    private String trade_no;

    public String getPrice() {
        return price;
    }

    public String getTrade_no() {
        return trade_no;
    }
}
