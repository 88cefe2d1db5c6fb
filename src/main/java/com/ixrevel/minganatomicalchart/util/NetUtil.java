package com.ixrevel.minganatomicalchart.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * Sends a request to the app's server and hands the answer to a RequestCallBack on the calling
 * (main) thread.
 */
public class NetUtil {
    public static final String BASE_URL = "https://www.app.example/";
    /**
     * System property naming a server (such as http://127.0.0.1:8080) that then takes every request,
     * keeping its path.
     */
    public static final String SERVER_PROPERTY = "app.server";

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public enum RequestMethod {
        GET, POST
    }

    public interface RequestCallBack {
        void onSuccess(int statusCode, String json);

        void onFailure(int statusCode, String errorMsg);

        void onFailure(Exception e, String errorMsg);
    }

    /**
     * A relative path goes to the base URL; with the server property set, every URL goes to that
     * server with its path kept.
     */
    public static String getUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (!url.startsWith("http")) {
            return (StringUtil.isEmpty(server) ? BASE_URL : server + "/") + url;
        }
        if (StringUtil.isEmpty(server)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public static void Request(RequestMethod method, String url, Map<String, Object> map, final RequestCallBack callBack) {
        RequestParams params = new RequestParams();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callBack.onSuccess(statusCode, new String(responseBody, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (statusCode == 0) {
                    callBack.onFailure(new Exception(error), "网络连接失败");
                } else {
                    callBack.onFailure(statusCode, "请求失败:" + statusCode);
                }
            }
        };
        if (method == RequestMethod.GET) {
            client.get(getUrl(url), params, handler);
        } else {
            client.post(getUrl(url), params, handler);
        }
    }
}
