/*
 * Client-side binder proxy for the Orxify service, following the usual parcel pattern. Each call
 * writes the interface token and arguments, transacts with a method code (1 checkState, 3
 * sendMessage, 4 stop), rethrows any exception from the reply, and recycles both parcels in
 * finally.
 */
package ipc;

import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

public class OrxifyServiceProxy implements OrxifyService {
    public IBinder remote;

    public OrxifyServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public boolean checkState(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.lanrivio.anonify.IOrxifyService");
            // The state goes out as a plain int with no null marker.
            _data.writeInt(state);
            remote.transact(1, _data, _reply, Stub.NO_FLAGS);
            _reply.readException();
            // Any non-zero reply int reads as true. For example, 2 gives true and 0 gives false.
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public void sendMessage(Message message) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanrivio.anonify.IOrxifyService");
            // Non-null marker for the Message that follows. A null message would fail at
            // writeToParcel.
            _data.writeInt(1);
            message.writeToParcel(_data, 0);
            remote.transact(3, _data, _reply, Stub.NO_FLAGS);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void stop() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanrivio.anonify.IOrxifyService");
            remote.transact(4, _data, _reply, Stub.NO_FLAGS);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

}
