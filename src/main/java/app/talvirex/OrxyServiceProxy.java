/*
 * Client-side binder proxy for the Orxy service. Each call obtains a request and a reply parcel,
 * writes the interface token and any arguments, and sends a transaction with its method code: 1
 * queryStatus, 2 start, 3 stop. It then rethrows any exception recorded in the reply and recycles
 * both parcels in finally, even when the call throws.
 */
package app.talvirex;

import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrivio.orxy.IOrxyService;

public class OrxyServiceProxy implements IOrxyService {
    public IBinder remote;

    public OrxyServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int queryStatus(Message message) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("com.lanrivio.orxy.IOrxyService");
            // The 1 marks a non-null parcelable argument before its contents. writeToParcel is
            // called directly, so message must not be null.
            _data.writeInt(1);
            message.writeToParcel(_data, 0);
            // Zero flags make the call two-way, so this thread blocks until the service replies.
            remote.transact(1, _data, _reply, Stub.NO_FLAGS);
            // Must run before the result is read. It throws if the service recorded an exception
            // in place of a result.
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void start(Message message) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanrivio.orxy.IOrxyService");
            _data.writeInt(1);
            message.writeToParcel(_data, 0);
            remote.transact(2, _data, _reply, Stub.NO_FLAGS);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void stop() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanrivio.orxy.IOrxyService");
            remote.transact(3, _data, _reply, Stub.NO_FLAGS);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
