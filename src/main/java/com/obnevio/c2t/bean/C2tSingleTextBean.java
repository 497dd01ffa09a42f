/*
 * Gson bean for a single text entry: text under the key text, plus a url and an enable flag,
 * exposed through plain getters and setters.
 */
package com.obnevio.c2t.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class C2tSingleTextBean {
    @SerializedName("text")
    private C2tTextBaseBean text;
    @SerializedName("url")
    private String url;
    @SerializedName("enable")
    private boolean enable;

    public C2tTextBaseBean getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setText(C2tTextBaseBean text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}
