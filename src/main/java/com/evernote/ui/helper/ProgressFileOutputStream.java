/*
 * Writes to a file like FileOutputStream and broadcasts the running byte count for a resource URI,
 * at most about once every 600 ms.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;

import app.scan.ScannableIntentKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProgressFileOutputStream extends FileOutputStream
{
    private String resourceUri;
    private int bytesWritten = 0;
    /**
     * Starts at zero, so the first write always broadcasts.
     */
    private long lastNotifyTime;
    private int intervalMs = 600;
    private int action = 2;
    private Context context;
    private Intent intent = new Intent();

    public ProgressFileOutputStream(File file, boolean append, String resourceUri, int action, Context context) throws FileNotFoundException
    {
        super(file, append);
        init(resourceUri, action, context);
    }

    private void init(String resourceUri, int action, Context context)
    {
        this.resourceUri = resourceUri;
        this.action = action;
        this.context = context;
    }

    @Override
    public void write(byte[] buffBytes, int offsetInt, int bytesToWriteInt) throws IOException
    {
        super.write(buffBytes, offsetInt, bytesToWriteInt);
        // Counts only bytes passed through this method since construction, not bytes already in an
        // appended file.
        bytesWritten += bytesToWriteInt;
        long now = System.currentTimeMillis();
        // A 600 ms throttle means a write 400 ms after the last broadcast only adds to the count;
        // the single Intent is reused and its extras are overwritten each time.
        if (now - lastNotifyTime > intervalMs)
        {
            intent.setAction("com.obnevio.scannable.action.NOTIFY_PROGRESS");
            intent.putExtra("act", action);
            intent.putExtra("resource_uri", resourceUri);
            intent.putExtra("progress", bytesWritten);
            ScannableIntentKt.sendScannableBroadcast(context, intent);
            lastNotifyTime = now;
        }
    }
}
