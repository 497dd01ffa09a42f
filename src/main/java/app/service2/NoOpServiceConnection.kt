/*
 * A ServiceConnection whose four callbacks all ignore their events. It can be used where a
 * connection object is required but no binder, disconnect, binding-died or null-binding handling
 * is wanted.
 */
package app.service2

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class NoOpServiceConnection : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        //do nothing
    }

    override fun onServiceDisconnected(name: ComponentName) {
        //do nothing
    }

    override fun onBindingDied(name: ComponentName) {
        //do nothing
    }

    override fun onNullBinding(name: ComponentName) {
        //do nothing
    }
}
