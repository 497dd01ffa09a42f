/*
 * Cross-process Binder contract that carries analytics events and pin-lock start and stop notices
 * from a client to the service. Stub is the receiving side: onTransact reads the arguments for
 * each transaction code in the order the proxy wrote them and dispatches to the interface methods.
 * asInterface returns the local object when the binder lives in the same process, and otherwise
 * wraps it in Proxy2. Proxy2 writes the interface token and arguments into a Parcel, calls
 * transact synchronously and rethrows any exception reported in the reply. Both sides must agree
 * on the descriptor string, the transaction codes and the argument order.
 */
package com.evernote.markup.appservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MarkupAppInterface extends IInterface {
    /**
     * Each call may throw RemoteException when crossing processes, for instance when the remote
     * process has died.
     */
    void trackEvent(String category, String action, String label, long value) throws RemoteException;

    void trackDataWarehouseEvent(String category, String action, String label) throws RemoteException;

    void trackPageView(String screen) throws RemoteException;

    void pinLockOnStart(String className) throws RemoteException;

    void pinLockOnStop(String className) throws RemoteException;

    abstract class Stub extends Binder implements MarkupAppInterface {
        /**
         * Codes shared by onTransact and Proxy2; both ends must use the same number for each
         * method or calls are misrouted.
         */
        static final int TRANSACTION_pinLockOnStart = 1;
        static final int TRANSACTION_pinLockOnStop = 2;
        static final int TRANSACTION_trackEvent = 3;
        static final int TRANSACTION_trackDataWarehouseEvent = 4;
        static final int TRANSACTION_trackPageView = 5;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface on it returns
            // this object within the same process.
            this.attachInterface(this, "com.evernote.markup.appservice.IMarkupEvernoteAppService");
        }

        /**
         * Cast an IBinder object into an MarkupAppInterface interface,
         * generating a proxy if needed.
         */
        public static MarkupAppInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process queryLocalInterface finds the Stub itself, so calls skip
            // parceling entirely.
            IInterface iin = obj.queryLocalInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
            if ((iin != null) && (iin instanceof MarkupAppInterface)) {
                return (MarkupAppInterface) iin;
            }
            // A new proxy is created on each call; a proxy holds nothing beyond the binder.
            return new Proxy2(obj);
        }

        public static MarkupAppInterface getDefaultImpl() {
            // Fallback used by proxies when transact returns false; null until Proxy2.sDefaultImpl
            // is assigned.
            return Proxy2.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the platform's interface-descriptor query.
                    reply.writeString("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    return true;
                }
                case TRANSACTION_trackEvent: {
                    // enforceInterface throws SecurityException when the token written by the
                    // caller does not match this descriptor.
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // Reads follow the proxy's write order: three strings, then a long.
                    long _arg3 = data.readLong();
                    trackEvent(_arg0, _arg1, _arg2, _arg3);
                    // Marks the reply as successful, which the proxy's readException checks before
                    // returning.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pinLockOnStart: {
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    String _arg0 = data.readString();
                    pinLockOnStart(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pinLockOnStop: {
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    String _arg0 = data.readString();
                    pinLockOnStop(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackDataWarehouseEvent: {
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    trackDataWarehouseEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackPageView: {
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    String _arg0 = data.readString();
                    trackPageView(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            // The Stub serves as its own binder.
            return this;
        }

        /**
         * Client-side implementation that marshals each call into a blocking transact on the
         * remote binder.
         */
        private static class Proxy2 implements MarkupAppInterface {
            /**
             * Shared by all proxies and consulted only when transact reports that the code was not
             * handled.
             */
            public static MarkupAppInterface sDefaultImpl;
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void trackEvent(String category, String action, String label, long value) throws RemoteException {
                // Both parcels come from the platform pool and are returned in the finally block
                // on every path.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match the descriptor that onTransact enforces.
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(category);
                    data.writeString(action);
                    data.writeString(label);
                    data.writeLong(value);
                    // Flags 0 makes this a two-way call that waits for the reply.
                    boolean _status = remote.transact(Stub.TRANSACTION_trackEvent, data, reply, 0);
                    // A false return means the remote side did not handle the code. With a default
                    // implementation set, the call is redirected there and the reply is not read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().trackEvent(category, action, label, value);
                        return;
                    }
                    // Rethrows an exception that the service side wrote into the reply, if any.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackDataWarehouseEvent(String category, String action, String label) throws RemoteException {
                // Same marshalling as trackEvent, minus the trailing long argument.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(category);
                    data.writeString(action);
                    data.writeString(label);
                    boolean _status = remote.transact(Stub.TRANSACTION_trackDataWarehouseEvent, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().trackDataWarehouseEvent(category, action, label);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackPageView(String screen) throws RemoteException {
                // Single-string call; the reply carries only the exception header.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(screen);
                    boolean _status = remote.transact(Stub.TRANSACTION_trackPageView, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().trackPageView(screen);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pinLockOnStart(String className) throws RemoteException {
                // Identical pattern to pinLockOnStop, differing only in the transaction code.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(className);
                    boolean _status = remote.transact(Stub.TRANSACTION_pinLockOnStart, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pinLockOnStart(className);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pinLockOnStop(String className) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(className);
                    boolean _status = remote.transact(Stub.TRANSACTION_pinLockOnStop, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pinLockOnStop(className);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
