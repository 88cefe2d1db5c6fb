// Small replacement for the network scheduler's HTTP request (not had here): the request a holder
// keeps, its URL only.
package com.tencent.halley.scheduler.accessext.http;

public class HttpAccessRequest {
    public final String url;

    public HttpAccessRequest(String url) {
        this.url = url;
    }
}
