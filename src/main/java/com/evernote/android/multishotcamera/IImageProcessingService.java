package com.evernote.android.multishotcamera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the image-processing service, which runs in its own process
 * (":imageProcessingService"). Written in the shape the AIDL tool gives.
 */
public interface IImageProcessingService extends IInterface {

    /**
     * Writes the image at {@code srcUri} to {@code destPath}, turned by {@code orientation} degrees.
     * Returns true when the file was written.
     */
    boolean savePhotoNative(String srcUri, String destPath, int orientation, boolean flipHorizontal,
                            boolean flipVertical) throws RemoteException;

    abstract class Stub extends Binder implements IImageProcessingService {
        private static final String DESCRIPTOR = "com.evernote.android.multishotcamera.IImageProcessingService";
        static final int TRANSACTION_savePhotoNative = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IImageProcessingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IImageProcessingService) {
                return (IImageProcessingService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_savePhotoNative: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = savePhotoNative(data.readString(), data.readString(), data.readInt(),
                            data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IImageProcessingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean savePhotoNative(String srcUri, String destPath, int orientation, boolean flipHorizontal,
                                           boolean flipVertical) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(srcUri);
                    data.writeString(destPath);
                    data.writeInt(orientation);
                    data.writeInt(flipHorizontal ? 1 : 0);
                    data.writeInt(flipVertical ? 1 : 0);
                    remote.transact(TRANSACTION_savePhotoNative, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
