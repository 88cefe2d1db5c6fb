// Small replacement for the map SDK's file helpers (not had here).
package com.tencent.tencentmap.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    public static boolean mkdirs(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    public static void createDir(String dir) {
        mkdirs(dir);
    }

    /** The file's stream, null when it can't be opened. */
    public static InputStream openFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** Writes the data and returns the number of bytes written, -1 on failure. */
    public static int writeFile(byte[] data, String path, boolean append) {
        try (FileOutputStream out = new FileOutputStream(path, append)) {
            out.write(data);
            return data.length;
        } catch (IOException e) {
            return -1;
        }
    }
}
