// Small replacement for the map SDK's config store (not had here): the kept config versions and the
// time of the last config check, in shared preferences.
package com.tencent.tencentmap.io;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        prefs = context.getSharedPreferences("tencentmap_config", Context.MODE_PRIVATE);
    }

    public static ConfigStore getInstance(Context context) {
        return new ConfigStore(context);
    }

    private int get(String key) {
        return prefs.getInt(key, 0);
    }

    private void set(String key, int version) {
        prefs.edit().putInt(key, version).commit();
    }

    public long getLastCheckTime() {
        return prefs.getLong("last_check", 0);
    }

    public void setLastCheckTime(long time) {
        prefs.edit().putLong("last_check", time).commit();
    }

    public int getMapConfigVersion() {
        return get("mapconfig");
    }

    public void setMapConfigVersion(int version) {
        set("mapconfig", version);
    }

    public int getPoiIconVersion() {
        return get("poi_icon");
    }

    public void setPoiIconVersion(int version) {
        set("poi_icon", version);
    }

    public int getPoiIconNavVersion() {
        return get("poi_icon_nav");
    }

    public void setPoiIconNavVersion(int version) {
        set("poi_icon_nav", version);
    }

    public int getPoiIconSatVersion() {
        return get("poi_icon_sat");
    }

    public void setPoiIconSatVersion(int version) {
        set("poi_icon_sat", version);
    }

    public int getPoiIconDarkVersion() {
        return get("poi_icon_dark");
    }

    public void setPoiIconDarkVersion(int version) {
        set("poi_icon_dark", version);
    }

    public int getRttConfigVersion() {
        return get("rtt_config");
    }

    public void setRttConfigVersion(int version) {
        set("rtt_config", version);
    }
}
