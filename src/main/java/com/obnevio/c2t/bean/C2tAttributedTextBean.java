/*
 * Gson bean pairing two text values, one read from the key normal and one from highlighted, each a
 * C2tTextBaseBean holding cn and en strings.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

public class C2tAttributedTextBean {
    @SerializedName("normal")
    private C2tTextBaseBean normal;
    @SerializedName("highlighted")
    private C2tTextBaseBean highlighted;

    public C2tTextBaseBean getHighlighted() {
        return highlighted;
    }

    public C2tTextBaseBean getNormal() {
        return normal;
    }

    public void setHighlighted(C2tTextBaseBean highlighted) {
        this.highlighted = highlighted;
    }

    public void setNormal(C2tTextBaseBean normal) {
        this.normal = normal;
    }
}
