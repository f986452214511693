/*
 * Defines a binder interface with two calls. getDuid returns a map, and setDuid writes a string
 * with a long timestamp and reports success as a boolean. On the serving side, Stub.onTransact
 * reads each incoming call from a Parcel, runs the subclass's implementation and writes the
 * result. On the calling side, Proxy writes the same arguments in the same order and reads the
 * reply. asInterface chooses between the local Stub and a new Proxy, and a process-wide default
 * held in Proxy.defaultImpl answers calls the remote side does not handle.
 */
package jp.co.weltalin.android.yssens;

import android.os.RemoteException;

public interface IYSSensDataShareService extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements jp.co.weltalin.android.yssens.IYSSensDataShareService {
        private static final java.lang.String DESCRIPTOR = "jp.co.weltalin.android.yssens.IYSSensDataShareService";
        /**
         * Both ends must agree on these codes: getDuid is sent as FIRST_CALL_TRANSACTION and
         * setDuid as the next code, and both onTransact and Proxy switch on them.
         */
        static final int TRANSACTION_getDuid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setDuid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it in the
            // same process, so asInterface hands out the Stub itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an jp.co.weltalin.android.yssens.IYSSensDataShareService interface,
         * generating a proxy if needed.
         */
        public static jp.co.weltalin.android.yssens.IYSSensDataShareService asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // In the owning process this finds the Stub, and calls become plain Java calls; for a
            // binder from another process it returns null and the binder is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof jp.co.weltalin.android.yssens.IYSSensDataShareService))) {
                return ((jp.co.weltalin.android.yssens.IYSSensDataShareService) iin);
            }
            return new jp.co.weltalin.android.yssens.IYSSensDataShareService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * The impl is stored in the static Proxy.defaultImpl shared by every proxy. Once a
         * non-null impl is set, any further call throws, while passing null returns false and
         * leaves the slot empty.
         */
        public static boolean setDefaultImpl(jp.co.weltalin.android.yssens.IYSSensDataShareService impl) {
            // Only one default implementation may be set per process.
            if (Stub.Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static jp.co.weltalin.android.yssens.IYSSensDataShareService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getDuid: {
                    // Checks the token the Proxy wrote with writeInterfaceToken; a parcel carrying
                    // another descriptor is rejected with a SecurityException before the
                    // implementation runs.
                    data.enforceInterface(DESCRIPTOR);
                    java.util.Map _result = this.getDuid();
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_setDuid: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Read order must match the write order in Proxy.setDuid: the string first,
                    // then the long.
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _result = this.setDuid(_arg0, _arg1);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and Proxy turns
                    // any non-zero value back into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default:
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
        private static class Proxy implements jp.co.weltalin.android.yssens.IYSSensDataShareService {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public java.util.Map getDuid() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call that waits for the reply parcel.
                    boolean _status = remote.transact(Stub.TRANSACTION_getDuid, _data, _reply, 0);
                    // A false status means the remote side did not handle the code; only then, and
                    // only with a default set, is the call answered locally. Without a default,
                    // the reply is read as usual.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getDuid();
                    }
                    // Rethrows any exception the serving side recorded; after writeNoException
                    // there is none, and reading continues with the result.
                    _reply.readException();
                    // Values are unmarshalled with this class's loader, and the map comes back as
                    // a HashMap.
                    _result = _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    // Runs on every path, including the default-implementation return and
                    // exceptions, so both obtained parcels are recycled.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setDuid(java.lang.String uuid, long timeStamp) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uuid);
                    _data.writeLong(timeStamp);
                    boolean _status = remote.transact(Stub.TRANSACTION_setDuid, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().setDuid(uuid, timeStamp);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Static, so one fallback serves all proxies in the process; it is written only
             * through Stub.setDefaultImpl.
             */
            public static jp.co.weltalin.android.yssens.IYSSensDataShareService defaultImpl;
        }
    }

    /**
     * 共有用DUID取得
     *
     * @return 共有用DUID
     * @throws RemoteException
     */
    public java.util.Map getDuid() throws android.os.RemoteException;

    /**
     * 共有用DUID書き込み
     *
     * @param uuid      書き込む共有用DUID
     * @param timeStamp 書き込むTimeStamp
     * @return 書き込み成功で true
     * @throws RemoteException
     */
    public boolean setDuid(String uuid, long timeStamp) throws android.os.RemoteException;

    /**
     * Returns null for the map, false for the write and no binder, so it never reports a
     * successful write.
     */
    class Default implements jp.co.weltalin.android.yssens.IYSSensDataShareService {
        @Override
        public java.util.Map getDuid() {
            return null;
        }
        @Override
        public boolean setDuid(java.lang.String uuid, long timeStamp) {
            return false;
        }
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
