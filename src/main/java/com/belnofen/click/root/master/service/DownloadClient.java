/*
 * Defines a Binder callback interface that delivers download events (started, finished, state
 * changed) across processes. Stub is the receiving side: an implementation extends it, and
 * onTransact unpacks each incoming parcel and calls the matching method. Proxy is the sending
 * side: it wraps a remote IBinder and packs each call into a parcel under a transaction code. Both
 * sides must agree on the descriptor string, on codes 1 to 3, and on the parcel layout: the
 * interface token, a presence int, the entry fields, and for code 3 the state int.
 */
package com.belnofen.click.root.master.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadClient extends IInterface {
    
    /**
     * Attaching the interface in the constructor lets asInterface hand back the object itself when
     * caller and callee share a process.
     */
    public static abstract class Stub extends Binder implements DownloadClient {

        /**
         * Sends each callback to the remote binder as a synchronous transaction (flags 0), so the
         * caller blocks until the other side has run the method.
         */
        private static final class Proxy implements DownloadClient {
            private IBinder remote;
            
            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }
            
            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
            
            @Override
            public final void onStarted(DownloadEntry downloadEntry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadClient");
                    // A leading 1 or 0 tells the receiver whether entry fields follow, so a null
                    // entry arrives as null rather than as an empty object.
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows on this side any exception that the remote onTransact wrote into
                    // the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public final void onFinished(DownloadEntry downloadEntry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadClient");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public final void onStateChanged(DownloadEntry downloadEntry, int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadClient");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The state goes after the entry, matching the order in which onTransact reads
                    // it for code 3.
                    data.writeInt(state);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.belnofen.click.root.master.service.IDownloadClient");
        }
        
        /**
         * Returns null for a null binder, the local object when the binder belongs to this
         * process, and otherwise a Proxy that marshals the calls.
         */
        public static DownloadClient asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.belnofen.click.root.master.service.IDownloadClient");
            if (queryLocalInterface != null && (queryLocalInterface instanceof DownloadClient)) {
                return (DownloadClient) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            DownloadEntry downloadEntry = null;
            switch (code) {
                case 1:
                    // enforceInterface checks the token the Proxy wrote and throws if the parcel
                    // names a different interface.
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadClient");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    onStarted(downloadEntry);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadClient");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    onFinished(downloadEntry);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadClient");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    onStateChanged(downloadEntry, data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the standard descriptor query so the binder framework can identify this
                // interface.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.belnofen.click.root.master.service.IDownloadClient");
                    return true;
                default:
                    // Unknown codes go to Binder, which handles its own built-in transactions or
                    // returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    
    void onStarted(DownloadEntry downloadEntry) throws RemoteException;
    
    void onFinished(DownloadEntry downloadEntry) throws RemoteException;
    
    void onStateChanged(DownloadEntry downloadEntry, int state) throws RemoteException;
}
