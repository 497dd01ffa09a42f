/*
 * Server-side base for Binder calls: onTransact first runs handleSystemTransact and, only if that
 * returns false, passes the call to onUnhandledTransact, which subclasses override and which
 * rejects every call by default. Codes above LAST_CALL_TRANSACTION go to Binder's own handling,
 * while user codes have their interface token read and checked before the subclass sees the
 * arguments.
 */
package binder.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface
{

    /**
     * Construct the stub at attach it to the interface.
     */
    protected InterfaceStub(String descriptor) {
        // Registering the descriptor makes getInterfaceDescriptor return it, which is what the
        // token check in handleSystemTransact compares against.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int what, Parcel data, Parcel reply, int flags)
            throws RemoteException {

        return
                handleSystemTransact(what, data, reply, flags)
                        || onUnhandledTransact(what, data, reply, flags);
    }

    /**
     * Called for non-intercepted requests
     */
    protected boolean onUnhandledTransact(int what, Parcel data, Parcel reply, int flags)
            throws RemoteException {

        return false;
    }

    protected boolean handleSystemTransact(int what, Parcel data, Parcel reply, int flags)
            throws RemoteException {

        if(what > LAST_CALL_TRANSACTION) {
            return super.onTransact(what, data, reply, flags);
        } else {
            // Check the token
            data.enforceInterface(getInterfaceDescriptor());

            return false;
        }
    }

}
