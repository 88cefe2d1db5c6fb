// Small replacement for the map SDK's asset loader (not had here): the app's assets, and those under
// the "tencentmap/" fallback folder.
package com.tencent.tencentmap.io;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetLoader {
    public static InputStream openAsset(Context context, String name) {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    public static InputStream openFallbackAsset(Context context, String name) {
        return openAsset(context, "tencentmap/" + name);
    }
}
