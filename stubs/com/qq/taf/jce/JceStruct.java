// Small replacement for the JCE wire library (not had here): a struct that writes its fields by tag
// and reads them back by tag.
package com.qq.taf.jce;

public abstract class JceStruct {
    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public void display(StringBuilder sb, int level) {
    }

    public void displaySimple(StringBuilder sb, int level) {
    }

    public byte[] toByteArray() {
        JceOutputStream os = new JceOutputStream();
        writeTo(os);
        return os.toByteArray();
    }
}
