package com.lanrivio.orxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service's binder interface, descriptor com.lanrivio.orxy.IOrxyService: code 1 queryStatus,
 * 2 start, 3 stop.
 */
public interface IOrxyService extends IInterface {
    int queryStatus(Message info) throws RemoteException;

    void start(Message info) throws RemoteException;

    void stop() throws RemoteException;

    /** Service side; decodes the calls OrxyServiceProxy writes. */
    abstract class Stub extends Binder implements IOrxyService {
        public static final int NO_FLAGS = 0;
        static final String DESCRIPTOR = "com.lanrivio.orxy.IOrxyService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int result = queryStatus(readMessage(data));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    start(readMessage(data));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** A Message follows a marker int, 0 meaning null. */
        private static Message readMessage(Parcel data) {
            return data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
        }
    }
}
