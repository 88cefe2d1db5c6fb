// Small replacement for the JCE wire library (not had here): reads the fields JceOutputStream wrote,
// by tag. Fields come in rising tag order, so a read skips lower tags and finds its tag absent when a
// higher tag or the end of the struct comes first; an absent required tag is refused.
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class JceInputStream {
    private final ByteBuffer buffer;

    public JceInputStream(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    private int[] peekHead() {
        int start = buffer.position();
        int b = buffer.get() & 0xFF;
        int tag = b >> 4;
        if (tag == 15) {
            tag = buffer.get() & 0xFF;
        }
        int[] head = {b & 0x0F, tag, buffer.position() - start};
        buffer.position(start);
        return head;
    }

    /** Moves to the field with this tag and returns its type, or -1 when it is absent. */
    private int seek(int tag, boolean required) {
        while (buffer.hasRemaining()) {
            int[] head = peekHead();
            if (head[0] == JceOutputStream.STRUCT_END || head[1] > tag) {
                break;
            }
            buffer.position(buffer.position() + head[2]);
            if (head[1] == tag) {
                return head[0];
            }
            skip(head[0]);
        }
        if (required) {
            throw new IllegalStateException("required tag " + tag + " not found");
        }
        return -1;
    }

    private void skip(int type) {
        switch (type) {
            case JceOutputStream.INT:
                buffer.getInt();
                break;
            case JceOutputStream.LIST:
                int count = buffer.getInt();
                for (int i = 0; i < count; i++) {
                    skipField();
                }
                break;
            case JceOutputStream.STRUCT_BEGIN:
                while (peekHead()[0] != JceOutputStream.STRUCT_END) {
                    skipField();
                }
                skipField();
                break;
            case JceOutputStream.STRUCT_END:
                break;
            default:
                buffer.position(buffer.position() + buffer.getInt());
        }
    }

    private void skipField() {
        int[] head = peekHead();
        buffer.position(buffer.position() + head[2]);
        skip(head[0]);
    }

    public int read(int value, int tag, boolean required) {
        return seek(tag, required) < 0 ? value : buffer.getInt();
    }

    private byte[] readBlock() {
        byte[] data = new byte[buffer.getInt()];
        buffer.get(data);
        return data;
    }

    public String readString(int tag, boolean required) {
        return seek(tag, required) < 0 ? null : new String(readBlock(), StandardCharsets.UTF_8);
    }

    /**
     * A byte array, or a list of structs like the prototype list's first element; null when absent.
     */
    public Object read(Object prototype, int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return null;
        }
        if (prototype instanceof byte[]) {
            return readBlock();
        }
        JceStruct element = (JceStruct) ((List<?>) prototype).get(0);
        int count = buffer.getInt();
        List<JceStruct> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            seek(0, true);
            list.add(readStruct(element));
        }
        return list;
    }

    private JceStruct readStruct(JceStruct prototype) {
        JceStruct struct;
        try {
            struct = prototype.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        struct.readFrom(this);
        while (peekHead()[0] != JceOutputStream.STRUCT_END) {
            skipField();
        }
        skipField();
        return struct;
    }
}
