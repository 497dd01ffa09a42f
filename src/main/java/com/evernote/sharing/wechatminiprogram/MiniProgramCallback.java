package com.evernote.sharing.wechatminiprogram;

/**
 * Result of the check that the account may share to the mini program (a bound phone number).
 */
public interface MiniProgramCallback {

    void onSuccess();

    void onFailure();
}
