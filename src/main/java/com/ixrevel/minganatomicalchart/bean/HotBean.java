/*
 * Immutable entry of an int image and three strings, all set once by the constructor and exposed
 * through getters.
 */
package com.ixrevel.minganatomicalchart.bean;

public class HotBean {
    private int image;
    private String appName;
    private String appInfo;
    private String pageName;

    /**
     * Arguments are stored exactly as given, with no null checks.
     */
    public HotBean(int image, String appName, String appInfo, String pageName) {
        this.image = image;
        this.appName = appName;
        this.appInfo = appInfo;
        this.pageName = pageName;
    }

    public int getImage() {
        return image;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getPageName() {
        return pageName;
    }
}
