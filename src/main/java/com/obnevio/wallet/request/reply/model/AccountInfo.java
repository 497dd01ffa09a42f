/*
 * Plain holder of one account's id, name, type and status codes, balance as a long and an active
 * flag.
 */
package com.obnevio.wallet.request.reply.model;

public class AccountInfo {
    public String accountId;
    public String accountName;
    public int accountType;
    public int status;
    public long balance;
    public boolean active;
}
