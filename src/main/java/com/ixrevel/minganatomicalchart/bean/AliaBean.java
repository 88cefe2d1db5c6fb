/*
 * Read-only holder of seven string fields that describe a payment order. It has no setters or
 * constructor, so its values can only be filled by reflection, such as a JSON mapper.
 */
package com.ixrevel.minganatomicalchart.bean;

public class AliaBean {
    private String pid;
    private String email;
    private String self_private_key;
    private String notify_url;
    private String body;
    /**
     * Price is kept as text, so any arithmetic on it needs parsing first.
     */
    private String price;
    private String order_no;

    public String getPid() {
        return pid;
    }

    public String getEmail() {
        return email;
    }

    public String getSelf_private_key() {
        return self_private_key;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getBody() {
        return body;
    }

    public String getPrice() {
        return price;
    }

    public String getOrder_no() {
        return order_no;
    }
}
