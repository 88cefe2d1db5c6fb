/*
 * A configuration entry that serializes itself through the JCE tag-based stream. writeTo emits
 * name, ret, updated, version and zipped under tags 0 to 4, and confData and md5 under tags 5 and
 * 6 when they are non-null; readFrom reads the same tags back. Only tags 0 and 1 are read as
 * required, and the rest are optional. equals compares all seven fields, and hashCode gives 0 for
 * every instance.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ConfigItem extends JceStruct implements Cloneable {

    public String name;
    public int ret;
    public int updated;
    public int version;
    public int zipped;
    /**
     * Raw config payload; when it is null, writeTo omits tag 5.
     */
    public byte[] confData;
    public String md5;

    public ConfigItem() {
        name = "";
        ret = 0;
        updated = 0;
        version = 0;
        zipped = 0;
        confData = null;
        md5 = "";
    }

    /**
     * Two items are equal only when all seven fields match under JceUtil's per-type equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            ConfigItem t = (ConfigItem) o;
            return JceUtil.equals(name, t.name) && JceUtil.equals(ret, t.ret) && JceUtil.equals(updated,
                    t.updated) && JceUtil.equals(version, t.version) && JceUtil.equals(zipped, t.zipped) && JceUtil
                    .equals(confData, t.confData) && JceUtil.equals(md5, t.md5);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Prints a stack trace and returns 0 on every call, so all instances land in one hash
        // bucket when used as keys.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false; // never happen
        }
        return o;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.name, 0);
        _os.write(this.ret, 1);
        _os.write(this.updated, 2);
        _os.write(this.version, 3);
        _os.write(this.zipped, 4);
        // A null byte array or md5 is skipped rather than written, so a reader sees that tag as
        // absent.
        if (null != this.confData) {
            _os.write(this.confData, 5);
        }
        if (null != this.md5) {
            _os.write(this.md5, 6);
        }
    }

    /**
     * One-byte template passed to the stream's generic read so it knows tag 5 holds a byte array;
     * created on the first readFrom and shared by all instances.
     */
    static byte[] zeroBytes;

    @Override
    public void readFrom(JceInputStream _is) {
        this.name = _is.readString(0, true);
        // Current field values are passed in so that an optional tag missing from the stream
        // leaves the field as it was.
        this.ret = _is.read(this.ret, 1, true);
        this.updated = _is.read(this.updated, 2, false);
        this.version = _is.read(this.version, 3, false);
        this.zipped = _is.read(this.zipped, 4, false);
        if (null == zeroBytes) {
            zeroBytes = new byte[1];
            zeroBytes[0] = 0;
        }
        this.confData = (byte[]) (_is.read(zeroBytes, 5, false));
        this.md5 = _is.readString(6, false);
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        // Labels such as sName and iRet are display names only; the wire format in writeTo depends
        // on tag numbers alone.
        _ds.display(this.name, "sName");
        _ds.display(this.ret, "iRet");
        _ds.display(this.updated, "iUpdated");
        _ds.display(this.version, "iVersion");
        _ds.display(this.zipped, "iZipped");
        _ds.display(this.confData, "vConfData");
        _ds.display(this.md5, "sMd5");
    }

    @Override
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.name, true);
        _ds.displaySimple(this.ret, true);
        _ds.displaySimple(this.updated, true);
        _ds.displaySimple(this.version, true);
        _ds.displaySimple(this.zipped, true);
        _ds.displaySimple(this.confData, true);
        _ds.displaySimple(this.md5, false);
    }
}
