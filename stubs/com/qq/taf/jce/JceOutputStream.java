// Small replacement for the JCE wire library (not had here). Each field is a head byte (tag in the
// high four bits, 15 plus a tag byte for larger tags; type in the low four) and its value: INT as 4
// bytes, STRING and BYTES as a 4-byte length and the bytes, LIST as a 4-byte count and its elements at
// tag 0, a STRUCT between STRUCT_BEGIN and STRUCT_END. Integers are big-endian.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class JceOutputStream {
    static final int INT = 0;
    static final int STRING = 1;
    static final int BYTES = 2;
    static final int LIST = 3;
    static final int STRUCT_BEGIN = 4;
    static final int STRUCT_END = 5;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    void writeHead(int type, int tag) {
        try {
            if (tag < 15) {
                out.writeByte(tag << 4 | type);
            } else {
                out.writeByte(15 << 4 | type);
                out.writeByte(tag);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(int value, int tag) {
        writeHead(INT, tag);
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeBlock(int type, byte[] value, int tag) {
        writeHead(type, tag);
        try {
            out.writeInt(value.length);
            out.write(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(String value, int tag) {
        writeBlock(STRING, value.getBytes(StandardCharsets.UTF_8), tag);
    }

    public void write(byte[] value, int tag) {
        writeBlock(BYTES, value, tag);
    }

    public void write(JceStruct value, int tag) {
        writeHead(STRUCT_BEGIN, tag);
        value.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    public void write(Collection<? extends JceStruct> values, int tag) {
        writeHead(LIST, tag);
        try {
            out.writeInt(values.size());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JceStruct value : values) {
            write(value, 0);
        }
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
