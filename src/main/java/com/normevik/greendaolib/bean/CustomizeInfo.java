/*
 * Exposes four fields through getters only, with no setters or constructor arguments; a new
 * instance holds 0 and nulls.
 */
package com.normevik.greendaolib.bean;

/**
 * A product's customized look: its icons and name.
 */
public class CustomizeInfo {
    private int cid;
    private String icon;
    private String bindIcon;
    private String name;

    public int getCid() {
        return cid;
    }

    public String getIcon() {
        return icon;
    }

    public String getBindIcon() {
        return bindIcon;
    }

    public String getName() {
        return name;
    }
}
