/*
 * Supplies a map engine with storage paths, tile downloads and icon bitmaps through the
 * MapCallbacks object, whose getters hand out the three provider fields. The tile fetcher rewrites
 * each requested path, adds a suffix derived from the context's class name to non-.jpg requests,
 * and, when Google tiles are enabled, sends .jpg tiles to Google's tile servers after flipping the
 * row index. Downloads are recorded in a UrlCache, and the fetcher returns null whenever that
 * cache reports that no download is needed. initMap sets the icon density, prepares networking and
 * storage folders, and starts the engine.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.map.lib.IconProvider;
import com.tencent.map.lib.MapCallbacks;
import com.tencent.map.lib.MapExtension;
import com.tencent.map.lib.basemap.data.GeoPoint;
import com.tencent.map.lib.util.StringUtil;
import com.tencent.map.lib.util.SystemUtil;
import com.tencent.tencentmap.io.AssetLoader;
import com.tencent.tencentmap.io.FileUtil;
import com.tencent.tencentmap.io.QStorageManager;
import com.tencent.tencentmap.mapsdk.maps.internal.UrlCache;
import com.tencent.tencentmap.net.NetManager;
import com.tencent.tencentmap.net.NetResponse;

import java.io.InputStream;

public class GoogleTileLayer extends BaseLayer {
   /**
    * Position in the rotation over the tile mirrors mt0 to mt3; each Google URL that is built
    * advances it.
    */
   private int mirrorIndex = 0;
   private boolean googleEnabled = false;
   private String hostName = "UNKNOWN";
   private UrlCache cacheChecker = new UrlCache();
   /**
    * Icon scaling factor; it stays 1 until initMap sets it to half the device density, for example
    * 1.5 on a density-3 screen.
    */
   private float density = 1.0F;
   public MapCallbacks mapCallbacks = new MapCallbacks() {
      @Override
      public MapPathProvider getPathProvider() {
         return GoogleTileLayer.this.pathProvider;
      }

      @Override
      public TileFetcher getTileFetcher() {
         return GoogleTileLayer.this.tileFetcher;
      }

      @Override
      public IconProvider getIconProvider() {
         return GoogleTileLayer.this.iconProvider;
      }

      @Override
      public MapExtension getExtension() {
         return null;
      }
   };
   MapPathProvider pathProvider = new MapPathProvider() {
      private QStorageManager storage;

      {
         this.storage = QStorageManager.getInstance(GoogleTileLayer.this.getContext());
      }

      @Override
      public String getMapPath() {
         return this.storage.getMapPath();
      }

      @Override
      public String getSatPath() {
         return this.storage.getSatPath();
      }

      @Override
      public String getConfigPath() {
         return this.storage.getConfigPath();
      }
   };
   TileFetcher tileFetcher = new TileFetcher() {
      @Override
      public byte[] fetch(String strUrl) {
         // The unmodified URL is kept as the cache key, so the rewriting below does not change
         // what is recorded.
         final String requestedUrl = strUrl;
         boolean boShouldDownload = GoogleTileLayer.this.cacheChecker.shouldDownload(requestedUrl);
         if(boShouldDownload) {
            NetResponse resp = null;
            if(strUrl != null) {
               strUrl = strUrl.replace("/mvd_map", ConfigNames.getMapDataPath());
               strUrl = strUrl.replace("/mobile_newmap", ConfigNames.getMapDataPath());
            }

            strUrl = ConfigNames.processUrl(strUrl);
            String reqUrl = strUrl;
            // A .jpg request keeps its URL unless Google tiles are enabled; other requests get a
            // suffix built from the context's class name.
            if(!strUrl.endsWith(".jpg")) {
               reqUrl = strUrl + ResourceUtil.getUrlSuffix(GoogleTileLayer.this.hostName);
            } else if(GoogleTileLayer.this.googleEnabled) {
               reqUrl = GoogleTileLayer.this.toGoogleTileUrl(strUrl);
            }

            try {
               resp = NetManager.getInstance().doGet(reqUrl, "androidsdk");
               // A missing response or any exception yields null, and the URL is then not marked
               // as downloaded.
               if(resp == null) {
                  return null;
               }
            } catch (Exception e) {
               return null;
            }

            // real-time traffic tiles are not remembered
            if(!strUrl.contains("qt=rtt")) {
               GoogleTileLayer.this.cacheChecker.markDownloaded(requestedUrl);
            }

            return resp.data;
         } else {
            return null;
         }
      }
   };
   IconProvider iconProvider = new BaseIconProvider() {
      @Override
      public String getIconName(GeoPoint geoPoint) {
         return null;
      }

      @Override
      public Bitmap getIcon(String strIcon) {
         // A negative resource id means the icon is a file looked up by name rather than a
         // packaged resource.
         int resId = this.getResourceId(strIcon);
         String fileName;
         if(resId < 0) {
            fileName = this.getFileName(strIcon);
         } else {
            fileName = Integer.toString(resId);
         }

         // Lookup goes to the bitmap cache first, then to the shared icon cache, and only then to
         // a file or resource.
         Bitmap bmp = BitmapCache.loadBitmap(strIcon);
         if(bmp == null) {
            bmp = ResourceUtil.iconCache.get(strIcon);
         }

         if(bmp == null) {
            try {
               if(resId < 0) {
                  bmp = GoogleTileLayer.this.loadLocalBitmap(GoogleTileLayer.this.getContext(), fileName);
               } else {
                  bmp = ResourceUtil.loadBitmap(GoogleTileLayer.this.getContext(), resId);
               }

               if(bmp != null && !StringUtil.isEmpty(strIcon)) {
                  // The five poi_icon variants, and every mapcfg_ icon except mapcfg_window.png,
                  // are scaled by density; all other icons are returned at their loaded size.
                  if(!strIcon.equals("poi_icon.png") && !strIcon.equals("poi_icon_navi.png") && !strIcon.equals("poi_icon_dark.png") && !strIcon.equals("poi_icon_sat.png") && !strIcon.equals("poi_icon_indoor.png")) {
                     if(strIcon.startsWith("mapcfg_") && !strIcon.equals("mapcfg_window.png")) {
                        bmp = BitmapUtil.scaleBitmap(bmp, GoogleTileLayer.this.density);
                     }
                  } else {
                     bmp = BitmapUtil.scaleBitmap(bmp, GoogleTileLayer.this.density);
                  }
               }
            } catch (OutOfMemoryError e) {
               // the icon is left out when memory runs short
            }
         }

         return bmp;
      }
   };

   public GoogleTileLayer(Context context) {
      super(context);
      this.hostName = context.getClass().getSimpleName();
   }

   public void initMap() {
      Context ctx = this.getContext();
      this.density = SystemUtil.getDensity(ctx) / 2.0F;
      NetManager.getInstance().init(ctx);
      QStorageManager storage = QStorageManager.getInstance(ctx);
      // Storage folders for map, satellite and config data are created before the engine is
      // started.
      FileUtil.createDir(storage.getMapPath());
      FileUtil.createDir(storage.getSatPath());
      FileUtil.createDir(storage.getConfigPath());
      MapInitializer.init(ctx);
      // The engine also receives a second fetcher that downloads through TileNetwork and returns
      // null after printing any exception.
      this.initEngine(this.mapCallbacks, new TileFetcher() {
         @Override
         public byte[] fetch(String strUrl) {
            byte[] boReqRet = null;

            try {
               boReqRet = TileNetwork.getInstance().download(strUrl);
            } catch (Exception e) {
               e.printStackTrace();
            }

            return boReqRet;
         }
      });
      this.getMap().setServerUrl("http://" + ConfigNames.getHost());
      MapConfigUpdater.getInstance(this.getContext()).checkUpdate();
   }

   private Bitmap loadLocalBitmap(Context context, String strFileName) {
      Bitmap bitmap = null;
      if(!TextUtils.isEmpty(strFileName)) {
         // The config folder is searched first, then the packaged assets, then the fallback
         // assets; the stream is closed after decoding, and an empty name yields null.
         InputStream inputStr = FileUtil.openFile(QStorageManager.getInstance(context).getConfigPath() + strFileName);
         if(inputStr == null) {
            inputStr = AssetLoader.openAsset(context, strFileName);
         }

         if(inputStr == null) {
            inputStr = AssetLoader.openFallbackAsset(context, strFileName);
         }

         if(inputStr != null) {
            bitmap = BitmapFactory.decodeStream(inputStr);
            FileUtil.close(inputStr);
         }
      }

      return bitmap;
   }

   private String toGoogleTileUrl(String strSat) {
      String strGoogleUrl = null;
      if(strSat != null) {
         String trimmed = strSat.trim();
         if(trimmed.length() != 0) {
            // Expects exactly six segments once the scheme is removed: host/a/12/b/c/345_678.jpg
            // gives level 12, x 345 and y 678. Any other shape yields null.
            String[] strsSplit = trimmed.replace("http://", "").split("/");
            if(strsSplit != null && strsSplit.length == 6) {
               String strLevel = strsSplit[2];
               String[] strsXY = strsSplit[5].replace(".jpg", "").split("_");
               if(strsXY != null && strsXY.length != 0) {
                  String strX = strsXY[0];
                  String strY = strsXY[1];
                  strGoogleUrl = this.buildGoogleTileUrl(strLevel, strX, strY);
               }
            }
         }
      }

      return strGoogleUrl;
   }

   private String buildGoogleTileUrl(String strZoom, String strTileX, String strTileY) {
      int izoom = Integer.parseInt(strZoom);
      int ix = Integer.parseInt(strTileX);
      int iy = Integer.parseInt(strTileY);
      // cycle through the mirror servers mt0..mt3
      ++this.mirrorIndex;
      // The counter is incremented before it is used, so the first URL goes to mt1, then mt2, mt3,
      // mt0 and around again.
      if(this.mirrorIndex > 3) {
         this.mirrorIndex = 0;
      }

      int mirror = this.mirrorIndex;
      if(mirror > 3) {
         mirror = 3;
      }

      // flip the tile row to the other origin
      iy = (int)Math.pow(2.0D, izoom) - 1 - iy;
      String strUrl = "http://mt" + mirror + ".google.com/vt/lyrs=m@159000000&hl=zh-CN&gl=cn&x=" + ix + "&y=" + iy + "&z=" + izoom + "&s=Gali";
      return strUrl;
   }

   /**
    * Affects only .jpg requests in the tile fetcher; other URLs are handled the same way either
    * way.
    */
   public void setGoogleEnable(boolean boEnable) {
      this.googleEnabled = boEnable;
   }
}
