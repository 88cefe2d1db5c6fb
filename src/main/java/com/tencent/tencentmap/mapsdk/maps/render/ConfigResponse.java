/*
 * A reply holding a status code and a list of ConfigItem entries, serialized with the JCE stream.
 * ret goes under tag 0, which is required on read. The list goes under optional tag 1 and is
 * written only when non-null. equals compares both fields, and hashCode returns 0 for every
 * instance.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ConfigResponse extends JceStruct implements Cloneable {

    public int ret;
    /**
     * Null by default, and writeTo then leaves tag 1 out.
     */
    public ArrayList<ConfigItem> confInfos;

    public ConfigResponse() {
        ret = 0;
        confInfos = null;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            ConfigResponse t = (ConfigResponse) o;
            return JceUtil.equals(ret, t.ret) && JceUtil.equals(confInfos, t.confInfos);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns 0 for every instance after printing a stack trace, so hashing gives no spread.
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
        _os.write(this.ret, 0);
        if (null != this.confInfos) {
            _os.write(this.confInfos, 1);
        }
    }

    /**
     * One-element list holding an empty ConfigItem, built on the first readFrom and handed to the
     * stream as a template so it decodes tag 1 as a list of ConfigItem; shared by all instances.
     */
    static ArrayList<ConfigItem> defaultInfos;

    @Override
    public void readFrom(JceInputStream _is) {
        this.ret = _is.read(this.ret, 0, true);
        if (null == defaultInfos) {
            defaultInfos = new ArrayList<ConfigItem>();
            ConfigItem info = new ConfigItem();
            defaultInfos.add(info);
        }
        this.confInfos = (ArrayList<ConfigItem>) (_is.read(defaultInfos, 1, false));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ret, "iRet");
        _ds.display(this.confInfos, "vConfInfos");
    }

    @Override
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.ret, true);
        _ds.displaySimple(this.confInfos, false);
    }
}
