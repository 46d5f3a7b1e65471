/*
 * Declares a remote interface whose operations each return an int status and take block numbers,
 * values or array buffers, plus a client proxy that turns each call into one blocking Binder
 * transaction. Each proxy method writes the interface token and its arguments into a pooled
 * Parcel, sends it under a fixed code from 3 to 16, rethrows any exception carried in the reply,
 * then reads the int result. Most array arguments act as out buffers: only their length, or -1 for
 * null, is sent, and the reply's arrays are copied back into them after the result, in parameter
 * order.
 */
package mifare.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface carries no constants for transaction codes; the numbers are fixed in each proxy
 * method, so a service answering these calls must use the same mapping.
 */
public interface IMiFareCard extends IInterface {

    /**
     * Through the proxy, only the length of command is sent, and the reply's bytes are copied back
     * into it, so the caller's array must already have the size the reply will carry.
     */
    int getCPUCardState(byte[] command) throws RemoteException;

    /**
     * Both arrays are filled in place, type first and then csn, after the int result has been
     * read.
     */
    int rfCard(byte[] type, byte[] csn) throws RemoteException;

    /**
     * Unlike the read calls, the key's contents are sent in full to the service, not just its
     * length.
     */
    int rfAuthEntication(int block, byte[] key) throws RemoteException;

    /**
     * data is an out buffer: for a 16-byte array, the proxy sends the block and 16, then copies 16
     * reply bytes into it.
     */
    int rfRead(int block, byte[] data) throws RemoteException;

    int rfWrite(int block, byte[] data) throws RemoteException;

    /**
     * Works like rfRead but with an int array, which the reply fills through readIntArray.
     */
    int rfReadVal(int block, int[] data) throws RemoteException;

    int rfInitVal(int block, int data) throws RemoteException;

    int rfIncrement(int block, int data) throws RemoteException;

    int rfDecrement(int block, int data) throws RemoteException;

    /**
     * The proxy's parameter names for the three arrays differ from these, but the wire order is
     * the same: nan, then the three lengths, then three arrays read back in this order.
     */
    int readNAN(int nan, byte[] data, byte[] idStr, byte[] version) throws RemoteException;

    int readSBInfo(byte[] data1, byte[] data2) throws RemoteException;

    int getEMID(byte[] data, byte[] version) throws RemoteException;

    int beep(int time) throws RemoteException;

    int rfhalt() throws RemoteException;

    /**
     * Stub holds the descriptor shared by every proxy call and the nested Proxy class.
     */
    abstract class Stub extends Binder implements IMiFareCard {

        /**
         * Written first into every request so the receiving side can check that the caller targets
         * the same interface.
         */
        private static final String DESCRIPTOR = "com.sunmi.idcardservice.MiFareCardAidl";

        // Only read when a transaction fails; the value is not used.
        public static int defaultValue;

        /**
         * Each method below follows the same sequence: obtain two Parcels, write the token and
         * arguments, call transact with flag 0 so the caller blocks until the reply arrives, then
         * read the reply and recycle both Parcels.
         */
        static public final class Proxy implements IMiFareCard {

            /**
             * The Binder handle every call goes through; asBinder returns it as-is.
             */
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final int rfhalt() throws RemoteException {
                // Parcels come from a shared pool, which is why each one is recycled in the
                // finally block, including when readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A false return only reads defaultValue; execution still goes on to read the
                    // reply.
                    if (!remote.transact(3, data, reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    // Rethrows an exception that the remote side wrote into the reply; it must
                    // come before readInt, because the status header precedes the result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getCPUCardState(byte[] data) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // -1 is the length marker for a null array; a non-null array sends its length,
                    // so an empty array sends 0.
                    if (data == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(data.length);
                    }
                    if (!remote.transact(4, _data, _reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Copies the reply's array into the caller's array; the reply must carry an
                    // array of the same length as the one passed in.
                    _reply.readByteArray(data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int rfCard(byte[] type, byte[] csn) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (type == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(type.length);
                    }
                    // The length markers must be written in parameter order, type then csn,
                    // because the reply arrays are read back in that order.
                    if (csn == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(csn.length);
                    }
                    if (!remote.transact(5, data, reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    reply.readException();
                    result = reply.readInt();
                    // Both arrays are read only after the int result, matching the layout the
                    // service writes.
                    reply.readByteArray(type);
                    reply.readByteArray(csn);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public final int rfAuthEntication(int block, byte[] key) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(1);
                    _data.writeInt(block);
                    _data.writeByteArray(key);
                    if (!remote.transact(6, _data, _reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int rfRead(int block, byte[] data) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(block);
                    if (data == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(data.length);
                    }
                    if (!remote.transact(7, _data, _reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    _reply.readException();
                    result = _reply.readInt();
                    // The block contents reach the caller only through this copy into data, not
                    // through the return value.
                    _reply.readByteArray(data);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public final int rfWrite(int block, byte[] data) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(block);
                    _data.writeByteArray(data);
                    if (!remote.transact(8, _data, _reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int rfReadVal(int block, int[] data) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(block);
                    if (data == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(data.length);
                    }
                    if (!remote.transact(9, _data, _reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    _reply.readException();
                    result = _reply.readInt();
                    // Fills the caller's int array; as with the byte arrays, the length in the
                    // reply has to match the array passed in.
                    _reply.readIntArray(data);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public final int rfInitVal(int block, int data) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(block);
                    _data.writeInt(data);
                    if (!remote.transact(10, _data, _reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int rfIncrement(int block, int data) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(block);
                    _data.writeInt(data);
                    if (!remote.transact(11, _data, _reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int rfDecrement(int block, int data) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(block);
                    _data.writeInt(data);
                    if (!remote.transact(12, _data, _reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int readNAN(int nan, byte[] iIssuerID, byte[] data1, byte[] data2) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(nan);
                    if (iIssuerID == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(iIssuerID.length);
                    }
                    if (data1 == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(data1.length);
                    }
                    if (data2 == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(data2.length);
                    }
                    if (!remote.transact(13, _data, _reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    _reply.readException();
                    result = _reply.readInt();
                    // The three arrays are copied in the same order their lengths were sent, so
                    // swapping arguments would fill the wrong buffers.
                    _reply.readByteArray(iIssuerID);
                    _reply.readByteArray(data1);
                    _reply.readByteArray(data2);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public final int readSBInfo(byte[] data1, byte[] data2) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (data1 == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(data1.length);
                    }
                    if (data2 == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(data2.length);
                    }
                    if (!this.remote.transact(14, data, reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    reply.readException();
                    result = reply.readInt();
                    // data1 is filled before data2, matching the order in which their lengths were
                    // sent.
                    reply.readByteArray(data1);
                    reply.readByteArray(data2);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public final int getEMID(byte[] data, byte[] version) throws RemoteException {
                final Parcel data1 = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                int result;
                try {
                    data1.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (data == null) {
                        data1.writeInt(-1);
                    } else {
                        data1.writeInt(data.length);
                    }
                    if (version == null) {
                        data1.writeInt(-1);
                    } else {
                        data1.writeInt(version.length);
                    }
                    if (!remote.transact(15, data1, reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    reply.readException();
                    result = reply.readInt();
                    // Reads into the caller's data buffer and then into version, the same order in
                    // which their lengths were written.
                    reply.readByteArray(data);
                    reply.readByteArray(version);
                } finally {
                    reply.recycle();
                    data1.recycle();
                }
                return result;
            }

            @Override
            public final int beep(int time) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(time);
                    if (!remote.transact(16, data, reply, 0)) {
                        int unused = Stub.defaultValue;
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
