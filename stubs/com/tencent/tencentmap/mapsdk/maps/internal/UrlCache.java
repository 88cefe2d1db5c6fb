// Small replacement for the map SDK's URL cache (not had here): remembers the URLs already downloaded
// so that each is downloaded once.
package com.tencent.tencentmap.mapsdk.maps.internal;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UrlCache {
    private final Set<String> downloaded = Collections.synchronizedSet(new HashSet<String>());

    public boolean shouldDownload(String url) {
        return url != null && !downloaded.contains(url);
    }

    public void markDownloaded(String url) {
        downloaded.add(url);
    }
}
