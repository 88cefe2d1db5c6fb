/*
 * A triple of name, version number and data flag, serialized with the JCE stream under tags 0, 1
 * and 2. On read, name and version are required and dataFlag is optional. writeTo has no null
 * checks, so all three tags are always written. equals compares all three fields, while hashCode
 * returns 0 for every instance.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class VersionInfo extends JceStruct implements Cloneable {

    public String name;
    public int version;
    
    /**
     * Defaults to 0 and keeps its current value on readFrom when tag 2 is missing.
     */
    public int dataFlag;

    public VersionInfo() {
        name = "";
        version = 0;
        dataFlag = 0;
    }

    /**
     * Sets the three fields directly with no checks, so sName may end up null here, unlike the
     * no-arg constructor, which sets an empty string.
     */
    public VersionInfo(String sName, int iVersion, int iDataFlag) {
        this.name = sName;
        this.version = iVersion;
        this.dataFlag = iDataFlag;
    }

    /**
     * True only when name, version and dataFlag all match.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            VersionInfo t = (VersionInfo) o;
            return JceUtil.equals(name, t.name) && JceUtil.equals(version, t.version) && JceUtil.equals(
                    dataFlag, t.dataFlag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns 0 after printing a stack trace on each call, so every instance hashes alike.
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
        _os.write(name, 0);
        _os.write(version, 1);
        _os.write(dataFlag, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, true);
        version = _is.read(version, 1, true);
        dataFlag = _is.read(dataFlag, 2, false);
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(name, "sName");
        _ds.display(version, "iVersion");
        _ds.display(dataFlag, "iDataFlag");
    }

    /**
     * The boolean asks for a separator after each value; dataFlag passes false so the line ends
     * without one.
     */
    @Override
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(name, true);
        _ds.displaySimple(version, true);
        _ds.displaySimple(dataFlag, false);
    }
}
