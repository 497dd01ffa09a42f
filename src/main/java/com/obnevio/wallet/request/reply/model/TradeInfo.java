/*
 * Plain holder for one trade entry: code, label, url, description, enabled flag and level.
 */
package com.obnevio.wallet.request.reply.model;

public class TradeInfo {
    public int code;
    public String label;
    public String url;
    public String description;
    public boolean enabled;
    public int level;
}
