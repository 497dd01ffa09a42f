/*
 * Abstracts binding an Intent's service to a ServiceConnection through a given Context.
 */
package com.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface ServiceBinder {
    boolean bindService(Context context, Intent service, ServiceConnection conn, int flags);
}
