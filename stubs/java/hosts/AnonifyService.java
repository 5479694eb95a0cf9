// Stand-in for Anonify's OrxifyService (com.lanrivio.anonify): a binder with no local interface.
package hosts;

import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Code 1 checkState answers 1, code 3 sendMessage keeps the settings and replies what=8 to the
 * message's replyTo, code 4 stop marks it stopped.
 */
public class AnonifyService extends Binder {
    private static final String DESCRIPTOR = "com.lanrivio.anonify.IOrxifyService";
    /** The settings bundle of the last sendMessage. */
    public Bundle settings;
    public boolean stopped;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                data.readInt();
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                if (message != null) {
                    settings = message.getData();
                    if (message.replyTo != null)
                        message.replyTo.send(Message.obtain(null, 8));
                }
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                stopped = true;
                reply.writeNoException();
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
