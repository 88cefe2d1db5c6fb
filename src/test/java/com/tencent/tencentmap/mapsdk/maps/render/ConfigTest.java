/*
 * Tests the configuration side of the map render package. It checks that the tagged wire structs
 * round-trip through the Jce streams, and that MapConfigUpdater downloads config files from a
 * local AppServer and checks at most once a day. It also checks that GoogleTileLayer sets up
 * storage, fetches tiles and serves icons. setUp gives each test a new server and points
 * ConfigNames.SERVER_PROPERTY at it. It also clears the updater's singleton so the next
 * getInstance builds one on this test's context; tearDown stops the server.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.map.lib.IconProvider;
import com.tencent.tencentmap.io.ConfigStore;
import com.tencent.tencentmap.io.QStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigTest {
    private AppServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AppServer(0);
        System.setProperty(ConfigNames.SERVER_PROPERTY, server.getUrl());
        context = RuntimeEnvironment.getApplication();
        // Each test starts with its own updater, on this test's storage.
        Field instance = MapConfigUpdater.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null. If the field were renamed,
        // getDeclaredField would throw NoSuchFieldException.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike Support.await, this does not idle the main looper, so it only suits work done on
     * background threads. It gives up after about five seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds an item marked as updated (1) with the given payload. Null data and md5 are allowed,
     * and the first test checks that null data stays null after a round trip.
     */
    private static ConfigItem item(String name, int version, byte[] data, String md5) {
        ConfigItem item = new ConfigItem();
        item.name = name;
        item.updated = 1;
        item.version = version;
        item.confData = data;
        item.md5 = md5;
        return item;
    }

    @Test
    public void wireStructsRoundTripByTagAndRefuseAMissingRequiredTag() {
        ConfigResponse response = new ConfigResponse();
        response.ret = 7;
        response.confInfos = new ArrayList<>(Arrays.asList(item("mapconfig", 3, new byte[]{1, 2, 3}, "abc"),
                item("rtt_config", 4, null, null)));
        ConfigResponse back = new ConfigResponse();
        back.readFrom(new JceInputStream(response.toByteArray()));
        // Comparing the whole response, item list included, checks that every written tag came
        // back.
        assertEquals(response, back);
        assertNull(back.confInfos.get(1).confData);

        VersionInfo version = new VersionInfo("poi_icon", 5, 2);
        VersionInfo read = new VersionInfo();
        read.readFrom(new JceInputStream(version.toByteArray()));
        assertEquals(version, read);

        // Written by hand without tag 1, the version, to show that a missing required tag makes
        // readFrom throw IllegalStateException.
        JceOutputStream noVersion = new JceOutputStream();
        noVersion.write("poi_icon", 0);
        noVersion.write(2, 2);
        try {
            new VersionInfo().readFrom(new JceInputStream(noVersion.toByteArray()));
            fail("tag 1 is required");
        } catch (IllegalStateException expected) {
        }
        // Here only tag 2 is missing. readFrom leaves dataFlag at the value the object already had
        // (9) instead of resetting it.
        JceOutputStream noFlag = new JceOutputStream();
        noFlag.write("poi_icon", 0);
        noFlag.write(5, 1);
        VersionInfo keeps = new VersionInfo("", 0, 9);
        keeps.readFrom(new JceInputStream(noFlag.toByteArray()));
        assertEquals(9, keeps.dataFlag);

        StringBuilder text = new StringBuilder();
        // display writes a readable dump in which the item's name field is labelled sName.
        response.display(text, 0);
        assertTrue(text.toString().contains("sName: mapconfig"));
    }

    @Test
    public void configUpdateKeepsVerifiedFilesRaisesVersionsAndWaitsADay() throws Exception {
        final ConfigStore store = ConfigStore.getInstance(context);
        MapConfigUpdater updater = MapConfigUpdater.getInstance(context);
        updater.checkUpdate();
        // checkUpdate runs in the background; the test takes a non-zero last-check time as the
        // sign that the update has finished.
        await(() -> store.getLastCheckTime() > 0);
        String dir = QStorageManager.getInstance(context).getConfigPath();
        // The saved file must match the server's source file byte for byte; both paths are
        // relative to the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/appserver/config/mapconfig.dat")),
                Files.readAllBytes(Paths.get(dir + "mapconfig.dat")));
        assertEquals(3, store.getMapConfigVersion());
        assertEquals(2, store.getPoiIconVersion());
        assertEquals(4, store.getRttConfigVersion());
        // No satellite POI icon file is kept and its version stays 0, while the other three
        // versions are raised to the server's values.
        assertFalse(new File(dir + "poi_icon_file_sat.png").exists());
        assertEquals(0, store.getPoiIconSatVersion());

        final int asked = server.configRequests;
        // One full check sends six requests to the server. A second check straight after sends
        // none.
        assertEquals(6, asked);
        updater.checkUpdate();
        assertEquals(asked, server.configRequests);
        // dayAgo is the last check minus 86,400,000 ms. A last check at dayAgo + 1000 is still
        // less than a day old, so no requests are sent. A last check exactly at dayAgo is a full
        // day old, so a new check runs and adds six more requests.
        final long dayAgo = store.getLastCheckTime() - 24 * 60 * 60 * 1000L;
        store.setLastCheckTime(dayAgo + 1000);
        updater.checkUpdate();
        assertEquals(asked, server.configRequests);
        store.setLastCheckTime(dayAgo);
        updater.checkUpdate();
        await(() -> store.getLastCheckTime() > dayAgo);
        assertEquals(asked + 6, server.configRequests);
        // The version stays 3 because the server's files have not changed between the two checks.
        assertEquals(3, store.getMapConfigVersion());
    }

    @Test
    public void tileLayerSetsUpFetchesTilesAndLoadsIcons() throws Exception {
        GoogleTileLayer layer = new GoogleTileLayer(context);
        layer.initMap();
        QStorageManager storage = QStorageManager.getInstance(context);
        // initMap must have created the map, satellite and config directories.
        for (String dir : new String[]{storage.getMapPath(), storage.getSatPath(), storage.getConfigPath()}) {
            assertTrue(new File(dir).isDirectory());
        }
        assertEquals(server.getUrl(), layer.getMap().getServerUrl());

        TileFetcher fetcher = layer.mapCallbacks.getTileFetcher();
        String url = "http://tiles.tileserver.example/mobile_newmap/12/3372_1552.png";
        byte[] tile = fetcher.fetch(url);
        assertEquals(256, BitmapFactory.decodeByteArray(tile, 0, tile.length).getWidth());
        // Fetching the same URL a second time gives null.
        assertNull(fetcher.fetch(url));
        // A neighbouring tile has different bytes, showing that tiles are really addressed by
        // their x and y.
        assertFalse(Arrays.equals(tile, layer.getMap().fetchMapData("/mapdata/12/3372_1553.png")));

        IconProvider icons = layer.mapCallbacks.getIconProvider();
        assertEquals(48, icons.getIcon("icon_map.png").getWidth());
        assertNull(icons.getIcon("no_such_icon.png"));
        final ConfigStore store = ConfigStore.getInstance(context);
        // The poi_icon sheet comes from the config update, so the test waits for that update to
        // finish first.
        await(() -> store.getLastCheckTime() > 0);
        Bitmap sheet = icons.getIcon("poi_icon.png");
        // The expected width is 32 scaled by screen density and halved. At density 1.0 that is 16;
        // at density 2.0 it is 32.
        assertEquals(Math.round(32 * context.getResources().getDisplayMetrics().density / 2), sheet.getWidth());
    }
}
