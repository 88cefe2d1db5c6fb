// Small replacement for the JCE wire library (not had here): field equality for the structs.
package com.qq.taf.jce;

import java.util.Arrays;
import java.util.Objects;

public class JceUtil {
    public static boolean equals(int a, int b) {
        return a == b;
    }

    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
