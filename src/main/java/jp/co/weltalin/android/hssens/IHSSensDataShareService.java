/*
 * Binder contract for the duid sharing service, in the usual Android AIDL layout. Stub is the
 * receiving side: it unpacks each transaction code, calls the abstract method and writes the
 * reply. Proxy is the calling side: it writes the interface token and arguments into a Parcel and
 * sends them with the same code. Both sides must agree on code 1 for getDuid and code 2 for
 * setDuid, and on the argument order, string then long.
 */
package jp.co.weltalin.android.hssens;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IHSSensDataShareService extends IInterface {
    Map getDuid() throws RemoteException;

    boolean setDuid(String duid, long timestamp) throws RemoteException;

    public abstract class Stub extends Binder implements IHSSensDataShareService {
        private static final String DESCRIPTOR = "jp.co.weltalin.android.hssens.IHSSensDataShareService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHSSensDataShareService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A local object is returned as it is, so same-process calls skip parceling; any other
            // binder is wrapped in a Proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IHSSensDataShareService)) {
                return new Proxy(iBinder);
            }
            return (IHSSensDataShareService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws a SecurityException when the Parcel's interface
                    // token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    Map duid = getDuid();
                    reply.writeNoException();
                    reply.writeMap(duid);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the string and then the long, in the order Proxy.setDuid writes them;
                    // the boolean result travels back as an int, 1 or 0.
                    boolean stored = setDuid(data.readString(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(stored ? 1 : 0);
                    return true;
                // Answers a request for this binder's descriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHSSensDataShareService {
            /**
             * Fallback used when transact returns false; it stays null unless some code assigns
             * it.
             */
            public static IHSSensDataShareService sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override // jp.co.weltalin.android.hssens.IHSSensDataShareService
            public Map getDuid() throws RemoteException {
                Map hashMap;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // If transact returns false and a default is set, that default handles the
                    // call. Otherwise readException rethrows any exception the service wrote, and
                    // the map is read with this class's loader.
                    if (this.remote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        hashMap = reply.readHashMap(Proxy.class.getClassLoader());
                    } else {
                        hashMap = Stub.getDefaultImpl().getDuid();
                    }
                    return hashMap;
                } finally {
                    // Parcels come from a shared pool and are recycled in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // jp.co.weltalin.android.hssens.IHSSensDataShareService
            public boolean setDuid(String duid, long timestamp) throws RemoteException {
                boolean stored = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(duid);
                    data.writeLong(timestamp);
                    if (this.remote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Any nonzero int reads as true, so the result mirrors the 1 or 0 written
                        // by onTransact.
                        if (reply.readInt() != 0) {
                            stored = true;
                        }
                        return stored;
                    }
                    return Stub.getDefaultImpl().setDuid(duid, timestamp);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IHSSensDataShareService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
