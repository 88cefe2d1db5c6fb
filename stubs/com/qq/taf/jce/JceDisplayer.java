// Small replacement for the JCE wire library (not had here): writes a struct's fields as text, one
// "name: value" line each (display) or the values joined by "|" (displaySimple).
package com.qq.taf.jce;

import java.util.Arrays;
import java.util.Collection;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void line(String name, Object value) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        sb.append(name).append(": ").append(value).append('\n');
    }

    private void simple(Object value, boolean separator) {
        sb.append(value);
        if (separator) {
            sb.append('|');
        }
    }

    public void display(String value, String name) {
        line(name, value);
    }

    public void display(int value, String name) {
        line(name, value);
    }

    public void display(byte[] value, String name) {
        line(name, value == null ? "null" : Arrays.toString(value));
    }

    public void display(Collection<? extends JceStruct> values, String name) {
        line(name, values == null ? "null" : values.size() + " items");
        if (values != null) {
            for (JceStruct value : values) {
                value.display(sb, level + 1);
            }
        }
    }

    public void displaySimple(String value, boolean separator) {
        simple(value, separator);
    }

    public void displaySimple(int value, boolean separator) {
        simple(value, separator);
    }

    public void displaySimple(byte[] value, boolean separator) {
        simple(value == null ? "null" : Arrays.toString(value), separator);
    }

    public void displaySimple(Collection<? extends JceStruct> values, boolean separator) {
        simple(values == null ? "null" : values.size(), separator);
    }
}
