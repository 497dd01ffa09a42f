/*
 * Plain holder for one wallet record's id, count, type code and time as a long.
 */
package com.obnevio.wallet.request.reply.model;

public class WalletRecord {
    public String recordId;
    public int recordCount;
    public int recordType;
    public long recordTime;
}
