/*
 * Refreshes six downloadable map resources (map config, four POI icon sets and an RTT config) no
 * more than once per day, tracked by a stored last-check time. checkUpdate reads the stored
 * versions, then starts a background thread that requests each resource with its current version
 * and passes this object as the callback. Each result goes through onResult, which writes a
 * successful update to disk only when its MD5 matches, stores the new version, and counts the
 * reply. The check time is saved only after six replies have been counted.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.map.lib.LogUtil;
import com.tencent.map.lib.util.HashUtil;
import com.tencent.map.lib.util.StringUtil;
import com.tencent.tencentmap.common.Observer;
import com.tencent.tencentmap.config.ConfigFileDownloader;
import com.tencent.tencentmap.io.ConfigStore;
import com.tencent.tencentmap.io.FileUtil;
import com.tencent.tencentmap.io.QStorageManager;

public class MapConfigUpdater implements Observer {
    /**
     * Process-wide single instance; the Context passed on later calls is ignored.
     */
    private static MapConfigUpdater instance;
    /**
     * Counts replies in the current round; it is reset when a round starts and compared against
     * the six requests made.
     */
    private int downloadCount = 0;
    private ConfigStore configStore;
    private QStorageManager storageManager;

    private MapConfigUpdater(Context context) {
        configStore = ConfigStore.getInstance(context);
        storageManager = QStorageManager.getInstance(context);
    }

    public static synchronized MapConfigUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new MapConfigUpdater(context);
        }
        return instance;
    }

    public void checkUpdate() {
        final long lastUpdateTime = configStore.getLastCheckTime();

        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; a stored time of zero or less means no
        // check has been recorded yet.
        if (lastUpdateTime <= 0 || (System.currentTimeMillis() - lastUpdateTime) >= 24 * 60 * 60 * 1000) {
            // Versions are read on the calling thread before the download thread starts, and each
            // request sends the version currently stored for its resource.
            final int mapCfgVersion = configStore.getMapConfigVersion();
            final int poiIconVersion = configStore.getPoiIconVersion();
            final int poiIconNavVersion = configStore.getPoiIconNavVersion();
            final int poiIconSatVersion = configStore.getPoiIconSatVersion();
            final int poiIconDarkVersion = configStore.getPoiIconDarkVersion();
            final int rttCfgVersion = configStore.getRttConfigVersion();

            if (ConfigNames.isConfigUpdateEnabled()) {
                new Thread() {
                    @Override
                    public void run() {
                        downloadCount = 0;

                        downloadConfig(ConfigNames.getMapConfigName(), mapCfgVersion);
                        downloadConfig(ConfigNames.getPoiIconConfigName(), poiIconVersion);
                        downloadConfig(ConfigNames.getPoiIconNavConfigName(), poiIconNavVersion);
                        downloadConfig(ConfigNames.getPoiIconDarkConfigName(), poiIconDarkVersion);
                        downloadConfig(ConfigNames.getPoiIconSatConfigName(), poiIconSatVersion);
                        downloadConfig(ConfigNames.getRttConfigName(), rttCfgVersion);
                    }
                }.start();
            }
        }
    }

    @Override
    public void onResult(int resultCode, Object result) {
        // A zero code carrying some other result type is not counted, so that round never reaches
        // six replies and the check time is not saved.
        if (resultCode == 0) {
            if (result instanceof ConfigFileDownloader.ConfigUpdateResult) {
                onDownloadFinished(true, (ConfigFileDownloader.ConfigUpdateResult) result);
            }
        } else {
            onDownloadFinished(false, null);
        }
    }

    private void downloadConfig(String cfgName, int cfgVersion) {
        new ConfigFileDownloader().download(cfgName, cfgVersion, this);
    }

    private void onDownloadFinished(boolean success, ConfigFileDownloader.ConfigUpdateResult result) {
        saveConfig(success, result);

        downloadCount++;

        // Only an exact match records the check time, after six replies, whether each one
        // succeeded or failed.
        if (downloadCount == 6) {
            configStore.setLastCheckTime(System.currentTimeMillis());
        }
    }

    private void saveConfig(boolean success, ConfigFileDownloader.ConfigUpdateResult result) {
        // Failures, null results and results not flagged as updates change nothing on disk.
        if (success && (result != null) && result.update) {
            String configDir = storageManager.getConfigPath();

            // If the directory cannot be created, the update is dropped and the stored version is
            // left alone, so the next round requests the same version again.
            if (!FileUtil.mkdirs(configDir)) {
                LogUtil.error("Unable to create folder:" + configDir);
                return;
            }

            // File names are appended directly to configDir, so that path must already end with a
            // separator. Each version is stored only after its file is written and verified.
            if (result.cfgName.equals(ConfigNames.getMapConfigName())) {
                if (writeVerifiedFile(configDir + "mapconfig.dat", result.data, result.md5)) {
                    configStore.setMapConfigVersion(result.newVersion);
                }
            } else if (result.cfgName.equals(ConfigNames.getPoiIconConfigName())) {
                if (writeVerifiedFile(configDir + "poi_icon_file.png", result.data, result.md5)) {
                    configStore.setPoiIconVersion(result.newVersion);
                }
            } else if (result.cfgName.equals(ConfigNames.getPoiIconNavConfigName())) {
                if (writeVerifiedFile(configDir + "poi_icon_file_nav.png", result.data, result.md5)) {
                    configStore.setPoiIconNavVersion(result.newVersion);
                }
            } else if (result.cfgName.equals(ConfigNames.getPoiIconDarkConfigName())) {
                if (writeVerifiedFile(configDir + "poi_icon_file_dark.png", result.data, result.md5)) {
                    configStore.setPoiIconDarkVersion(result.newVersion);
                }
            } else if (result.cfgName.equals(ConfigNames.getPoiIconSatConfigName())) {
                if (writeVerifiedFile(configDir + "poi_icon_file_sat.png", result.data, result.md5)) {
                    configStore.setPoiIconSatVersion(result.newVersion);
                }
            } else if (result.cfgName.equals(ConfigNames.getRttConfigName())) {
                if (writeVerifiedFile(configDir + "rtt_config.json", result.data, result.md5)) {
                    configStore.setRttConfigVersion(result.newVersion);
                }
            }
        }
    }

    /**
     * Returns true only when the path and MD5 are non-empty, the data is non-null, the data's MD5
     * equals the expected value, and writeFile reports a positive result.
     */
    private boolean writeVerifiedFile(String file, byte[] data, String md5) {
        boolean result = false;

        if (!StringUtil.isEmpty(file) && (null != data) && !StringUtil.isEmpty(md5)) {
            String dataMd5 = HashUtil.md5(data);

            if (TextUtils.equals(dataMd5, md5) && FileUtil.writeFile(data, file, false) > 0) {
                result = true;
            }
        }

        return result;
    }
}
