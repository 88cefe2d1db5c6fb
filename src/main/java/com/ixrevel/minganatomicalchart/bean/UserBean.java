/*
 * Read-only user profile holding name, phone and avatar strings, with no setters or constructor.
 */
package com.ixrevel.minganatomicalchart.bean;

public class UserBean {
    private String username;
    private String phone;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }
}
