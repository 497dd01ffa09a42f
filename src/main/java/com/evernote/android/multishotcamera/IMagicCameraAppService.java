package com.evernote.android.multishotcamera;

/**
 * The host app's service as the camera sees it: account values the camera needs (service level,
 * note size, LinkedIn state, smart tags, preferred result), pin lock start/stop and analytics.
 * Written as the aidl tool writes a binder interface, so the camera may run in its own process.
 */
public interface IMagicCameraAppService extends android.os.IInterface {

    abstract class Stub extends android.os.Binder implements IMagicCameraAppService {

        private static final String DESCRIPTOR = "com.evernote.android.multishotcamera.IMagicCameraAppService";

        static final int TRANSACTION_getServiceLevelValue = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isLinkedInTrialActive = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isLinkedInSignedIn = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getSmartTagNames = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isSaveToGalleryEnabled = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getMaxNoteSize = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isAutoCaptureEnabled = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getPreferredResultTypeValue = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setPreferredResultType = android.os.IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isPdfCreationAllowed = android.os.IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_hideLinkedIn = android.os.IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_showIncentive = android.os.IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_pinLockOnStart = android.os.IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_pinLockOnStop = android.os.IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_trackEvent = android.os.IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_trackDataWarehouseEvent = android.os.IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_trackPageView = android.os.IBinder.FIRST_CALL_TRANSACTION + 16;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMagicCameraAppService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMagicCameraAppService) {
                return (IMagicCameraAppService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getServiceLevelValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getServiceLevelValue();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isLinkedInTrialActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLinkedInTrialActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isLinkedInSignedIn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLinkedInSignedIn();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getSmartTagNames: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle result = getSmartTagNames();
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isSaveToGalleryEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isSaveToGalleryEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getMaxNoteSize: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getMaxNoteSize();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_isAutoCaptureEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isAutoCaptureEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPreferredResultTypeValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPreferredResultTypeValue();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPreferredResultType: {
                    data.enforceInterface(DESCRIPTOR);
                    int resultType = data.readInt();
                    setPreferredResultType(resultType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPdfCreationAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPdfCreationAllowed();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hideLinkedIn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = hideLinkedIn();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_showIncentive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = showIncentive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_pinLockOnStart: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    pinLockOnStart(name);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pinLockOnStop: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    pinLockOnStop(name);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String category = data.readString();
                    String action = data.readString();
                    String label = data.readString();
                    long value = data.readLong();
                    trackEvent(category, action, label, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackDataWarehouseEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String category = data.readString();
                    String action = data.readString();
                    String label = data.readString();
                    trackDataWarehouseEvent(category, action, label);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackPageView: {
                    data.enforceInterface(DESCRIPTOR);
                    String page = data.readString();
                    trackPageView(page);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMagicCameraAppService {
            private final android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getServiceLevelValue() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getServiceLevelValue, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLinkedInTrialActive() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isLinkedInTrialActive, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLinkedInSignedIn() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isLinkedInSignedIn, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public android.os.Bundle getSmartTagNames() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSmartTagNames, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? android.os.Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSaveToGalleryEnabled() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isSaveToGalleryEnabled, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getMaxNoteSize() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaxNoteSize, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAutoCaptureEnabled() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAutoCaptureEnabled, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPreferredResultTypeValue() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPreferredResultTypeValue, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPreferredResultType(int resultType) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultType);
                    mRemote.transact(Stub.TRANSACTION_setPreferredResultType, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPdfCreationAllowed() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPdfCreationAllowed, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hideLinkedIn() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hideLinkedIn, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean showIncentive() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_showIncentive, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pinLockOnStart(String name) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_pinLockOnStart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pinLockOnStop(String name) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_pinLockOnStop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackEvent(String category, String action, String label, long value) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(category);
                    data.writeString(action);
                    data.writeString(label);
                    data.writeLong(value);
                    mRemote.transact(Stub.TRANSACTION_trackEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackDataWarehouseEvent(String category, String action, String label) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(category);
                    data.writeString(action);
                    data.writeString(label);
                    mRemote.transact(Stub.TRANSACTION_trackDataWarehouseEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackPageView(String page) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(page);
                    mRemote.transact(Stub.TRANSACTION_trackPageView, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }

    int getServiceLevelValue() throws android.os.RemoteException;

    boolean isLinkedInTrialActive() throws android.os.RemoteException;

    boolean isLinkedInSignedIn() throws android.os.RemoteException;

    android.os.Bundle getSmartTagNames() throws android.os.RemoteException;

    boolean isSaveToGalleryEnabled() throws android.os.RemoteException;

    long getMaxNoteSize() throws android.os.RemoteException;

    boolean isAutoCaptureEnabled() throws android.os.RemoteException;

    int getPreferredResultTypeValue() throws android.os.RemoteException;

    void setPreferredResultType(int resultType) throws android.os.RemoteException;

    boolean isPdfCreationAllowed() throws android.os.RemoteException;

    boolean hideLinkedIn() throws android.os.RemoteException;

    boolean showIncentive() throws android.os.RemoteException;

    void pinLockOnStart(String name) throws android.os.RemoteException;

    void pinLockOnStop(String name) throws android.os.RemoteException;

    void trackEvent(String category, String action, String label, long value) throws android.os.RemoteException;

    void trackDataWarehouseEvent(String category, String action, String label) throws android.os.RemoteException;

    void trackPageView(String page) throws android.os.RemoteException;

}
