// Stand-in for the vendor status-lamp service AIDL client (statuslamp.IStateLamp, not served):
// transaction 1 lights a lamp, 2 blinks it, 3 turns all lamps off.
package statuslamp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStateLamp extends IInterface {
    void setLight(int status, String lamp) throws RemoteException;
    void setLightTimed(int status, long aceso, long apagado, String lamp) throws RemoteException;
    void reset() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one does not override onTransact and has no asInterface,
     * so transactions sent to it through a Binder are not passed on to setLight, setLightTimed or
     * reset.
     */
    abstract class Stub extends Binder implements IStateLamp {
        public static final String DESCRIPTOR = "com.sunmi.statuslampmanager.IStateLamp";
        public static int code = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static final class Proxy implements IStateLamp {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void chamar(int codigo, int status, long aceso, long apagado, String lamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (codigo != 3) {
                        data.writeInt(status);
                        if (codigo == 2) {
                            data.writeLong(aceso);
                            data.writeLong(apagado);
                        }
                        data.writeString(lamp);
                    }
                    remote.transact(codigo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setLight(int status, String lamp) throws RemoteException {
                chamar(1, status, 0, 0, lamp);
            }

            public void setLightTimed(int status, long aceso, long apagado, String lamp) throws RemoteException {
                chamar(2, status, aceso, apagado, lamp);
            }

            public void reset() throws RemoteException {
                chamar(3, 0, 0, 0, null);
            }
        }
    }
}
