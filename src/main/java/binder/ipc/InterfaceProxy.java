/*
 * Client-side base for Binder calls: a subclass builds a request with newRequestParcel, which
 * writes the interface token first, then passes it to transactForReply or transactVoid. Both send
 * the call synchronously with flags 0, rethrow any exception the remote side wrote into the reply,
 * and recycle the request parcel in every case, so a request parcel must not be touched after
 * either call.
 */
package binder.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceProxy implements IInterface
{

    private final IBinder remote;
    private final String descriptor;

    protected InterfaceProxy(IBinder remote, String descriptor)
    {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Expects to receive a parcel result
     */
    protected Parcel transactForReply(int what, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(what, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            // The caller never sees the reply on failure, so it is recycled here; on success the
            // caller owns the returned reply and must recycle it.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /**
     * Does not look for a reply
     */
    protected void transactVoid(int what, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(what, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

}
