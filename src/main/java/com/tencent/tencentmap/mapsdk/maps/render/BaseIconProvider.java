package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.IconProvider;

/**
 * Finds an icon packaged as a drawable or mipmap of the app, or the file it is stored under.
 */
public abstract class BaseIconProvider implements IconProvider {
    /**
     * The packaged resource named like the icon file, -1 when there is none.
     */
    public int getResourceId(String name) {
        if (MapInitializer.appContext == null || name == null) {
            return -1;
        }
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        for (String type : new String[]{"drawable", "mipmap"}) {
            int id = MapInitializer.appContext.getResources().getIdentifier(base, type, MapInitializer.appContext.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return -1;
    }

    /**
     * The file a downloaded icon sheet is stored as (see MapConfigUpdater); other icons keep their
     * name.
     */
    public String getFileName(String name) {
        switch (name) {
            case "poi_icon.png":
                return "poi_icon_file.png";
            case "poi_icon_navi.png":
                return "poi_icon_file_nav.png";
            case "poi_icon_dark.png":
                return "poi_icon_file_dark.png";
            case "poi_icon_sat.png":
                return "poi_icon_file_sat.png";
            default:
                return name;
        }
    }
}
