// Small replacement for the map SDK's observer (not had here): told a result code (0 for success) and
// the result.
package com.tencent.tencentmap.common;

public interface Observer {
    void onResult(int resultCode, Object result);
}
