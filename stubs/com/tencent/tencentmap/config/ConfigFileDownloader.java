// Small replacement for the map SDK's config downloader (not had here): asks the config server, in the
// project's wire structs (a VersionInfo request, a ConfigResponse answer), for a config newer than a
// version, and reports a ConfigUpdateResult with code 0, or code 1 when the download fails.
package com.tencent.tencentmap.config;

import com.qq.taf.jce.JceInputStream;
import com.tencent.tencentmap.common.Observer;
import com.tencent.tencentmap.mapsdk.maps.render.ConfigItem;
import com.tencent.tencentmap.mapsdk.maps.render.ConfigNames;
import com.tencent.tencentmap.mapsdk.maps.render.ConfigResponse;
import com.tencent.tencentmap.mapsdk.maps.render.VersionInfo;
import com.tencent.tencentmap.net.NetManager;
import com.tencent.tencentmap.net.NetResponse;

public class ConfigFileDownloader {
    public static class ConfigUpdateResult {
        public final String cfgName;
        public final boolean update;
        public final int newVersion;
        public final byte[] data;
        public final String md5;

        public ConfigUpdateResult(String cfgName, boolean update, int newVersion, byte[] data, String md5) {
            this.cfgName = cfgName;
            this.update = update;
            this.newVersion = newVersion;
            this.data = data;
            this.md5 = md5;
        }
    }

    public void download(String cfgName, int version, Observer observer) {
        try {
            NetResponse response = NetManager.getInstance().doPost(ConfigNames.processUrl("http://" + ConfigNames.getHost() + "/confsvr"),
                    "androidsdk", new VersionInfo(cfgName, version, 0).toByteArray());
            ConfigResponse answer = new ConfigResponse();
            if (response != null) {
                answer.readFrom(new JceInputStream(response.data));
            }
            if (response == null || answer.ret != 0 || answer.confInfos == null || answer.confInfos.isEmpty()
                    || answer.confInfos.get(0).ret != 0) {
                observer.onResult(1, null);
                return;
            }
            ConfigItem item = answer.confInfos.get(0);
            observer.onResult(0, new ConfigUpdateResult(cfgName, item.updated == 1, item.version, item.confData, item.md5));
        } catch (Exception e) {
            observer.onResult(1, null);
        }
    }
}
