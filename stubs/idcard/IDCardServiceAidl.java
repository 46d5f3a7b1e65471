// Stand-in for the vendor ID-card service AIDL client (idcard.IDCardServiceAidl, not served). The
// remote transaction code of getMifareCard is not known, so the Proxy refuses.
package idcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import mifare.aidl.IMiFareCard;

public interface IDCardServiceAidl extends IInterface {
    IMiFareCard getMifareCard() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface or onTransact, so incoming
     * transactions never reach getMifareCard.
     */
    abstract class Stub extends Binder implements IDCardServiceAidl {
        public static final String DESCRIPTOR = "com.sunmi.idcardservice.IDCardServiceAidl";
        public static int code = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static final class Proxy implements IDCardServiceAidl {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public IMiFareCard getMifareCard() throws RemoteException {
                throw new RemoteException("codigo de transacao desconhecido");
            }
        }
    }
}
