package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * The map configs' names, the map data path and the hosts. The system property app.server (the
 * app's one server setting) sends every request of the library to that server, keeping its path.
 */
public class ConfigNames {
    public static final String SERVER_PROPERTY = "app.server";
    private static final String HOST = "tiles.tileserver.example";

    public static String getMapConfigName() {
        return "mapconfig";
    }

    public static String getPoiIconConfigName() {
        return "poi_icon";
    }

    public static String getPoiIconNavConfigName() {
        return "poi_icon_nav";
    }

    public static String getPoiIconDarkConfigName() {
        return "poi_icon_dark";
    }

    public static String getPoiIconSatConfigName() {
        return "poi_icon_sat";
    }

    public static String getRttConfigName() {
        return "rtt_config";
    }

    public static String getMapDataPath() {
        return "/mapdata";
    }

    private static String server() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.isEmpty() ? null : server;
    }

    /**
     * The map host, or the set server's host and port.
     */
    public static String getHost() {
        String server = server();
        return server == null ? HOST : server.substring(server.indexOf("://") + 3);
    }

    /**
     * The URL, or with the server set, the same path on that server.
     */
    public static String processUrl(String url) {
        String server = server();
        if (server == null || url == null || !url.contains("://")) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public static boolean isConfigUpdateEnabled() {
        return true;
    }
}
