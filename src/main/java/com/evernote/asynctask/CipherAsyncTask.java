/*
 * Decrypts a string off the main thread with EvernoteEncryption and reports the outcome to a
 * TaskCallback. runCipher builds and starts an AsyncTask whose background step picks a decryption
 * routine by algorithm name. After a normal run the callback gets complete(failure, result); after
 * a cancellation it gets cancel().
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.android.encryption.EvernoteEncryption;

import logging2.TagLogger;

/**
 * Runs a cipher over note text in the background and reports the result to a callback.
 */
public class CipherAsyncTask {

    protected static final TagLogger LOG = TagLogger.forClass(com.evernote.asynctask.CipherAsyncTask.class);

    protected Context context;
    protected TaskCallback<String> callback;

    public CipherAsyncTask(Context context, TaskCallback<String> callback) {
        // A null callback or null context is rejected here with IllegalArgumentException, not
        // later inside the task.
        if (callback == null || context == null) {
            throw new IllegalArgumentException();
        }
        this.context = context;
        this.callback = callback;
    }

    public AsyncTask<Void, Void, String> runCipher(final String psPlainText,final String psPassword,final String algorithm ) {
        AsyncTask<Void, Void, String> runTask = null;

        // Errors while starting the task are reported to the callback
        try {
            runTask = new AsyncTask<Void, Void, String>() {

                // Set only when decryption throws; in that case the result passed to complete is
                // null as well.
                Exception failure;

                @Override
                protected void onCancelled() {
                    callback.cancel();
                }

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        String decrypted;
                        // The match is exact and case-sensitive: "AES" selects decryptAes, while
                        // "aes" or a null algorithm falls through to decryptDefault.
                        if("AES".equals(algorithm)) {
                            decrypted =  EvernoteEncryption.decryptAes(psPlainText, psPassword);
                        } else {
                            decrypted = EvernoteEncryption.decryptDefault(psPlainText, psPassword);
                        }
                        return decrypted;
                    } catch (Exception ex) {
                        failure =ex;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    callback.complete(failure, result);
                }
            };
            runTask.execute();
        } catch (Exception ex){
            // If creating or starting the task throws, the callback receives that exception at
            // once and runCipher returns null instead of a task.
            callback.complete(ex, null);
            return null;
        }
        return runTask;
    }
}
