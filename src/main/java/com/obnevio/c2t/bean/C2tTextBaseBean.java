package com.obnevio.c2t.bean;

import serialization.Column;

/**
 * Holds a text under the keys cn and en. Either stays null unless set.
 */
public class C2tTextBaseBean {
    @Column("cn")
    private String cn;
    @Column("en")
    private String en;

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
