// Small replacement for the map SDK's network manager (not had here): HTTP GET and POST with the
// JDK's HttpURLConnection; null unless the server answers 200.
package com.tencent.tencentmap.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetManager {
    private static final NetManager INSTANCE = new NetManager();

    public static NetManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public NetResponse doGet(String url, String userAgent) throws IOException {
        return request(url, userAgent, null);
    }

    public NetResponse doPost(String url, String userAgent, byte[] body) throws IOException {
        return request(url, userAgent, body);
    }

    private NetResponse request(String url, String userAgent, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", userAgent);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
                return new NetResponse(data.toByteArray());
            }
        } finally {
            connection.disconnect();
        }
    }
}
