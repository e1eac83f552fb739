/*
 * Defines a cross-process download service contract over Android Binder, with a Stub that decodes
 * incoming transactions and a Proxy that encodes calls into them. A caller gets an
 * IDownloadService from asInterface. It hands back the Stub subclass itself when the binder lives
 * in the same process, and wraps the binder in a Proxy otherwise. Each Proxy method writes the
 * interface token, then its arguments in a fixed order, sends a numbered transaction and reads an
 * exception header followed by the result. The matching onTransact case reads the same fields in
 * the same order. Codes and field order must stay in step on both sides, or arguments are read as
 * the wrong types.
 */
package com.belnofen.click.root.master.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every DownloadEntry argument may be null. It crosses the binder as a presence int, followed by
 * the entry only when that int is 1. The receiving side rebuilds it as null when the int is 0.
 */
public interface IDownloadService extends IInterface {

    /**
     * Returns the entry the remote side writes back, or null when the reply carries a 0 presence
     * flag.
     */
    DownloadEntry getDownload(DownloadEntry downloadEntry) throws RemoteException;

    int addDownload(DownloadEntry downloadEntry) throws RemoteException;

    int addDownloadWithCallback(DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException;

    int addDownloadWithIntent(DownloadEntry downloadEntry, PendingIntent pendingIntent) throws RemoteException;

    int addDownloadWithNotification(DownloadEntry downloadEntry, boolean showNotification, String title, PendingIntent pendingIntent) throws RemoteException;

    int removeDownload(DownloadEntry downloadEntry) throws RemoteException;

    DownloadEntry queryDownload(DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException;

    int checkDownload(DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException;

    /**
     * Concrete services extend Stub and implement the eight interface methods. For calls from
     * another process, the Binder framework delivers each call to onTransact.
     */
    public static abstract class Stub extends Binder implements IDownloadService {
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on this binder
            // returns it. That is what lets asInterface skip the Proxy in-process.
            attachInterface(this, "com.belnofen.click.root.master.service.IDownloadService");
        }

        /**
         * A null binder yields null. Example: a binder whose Stub lives in the caller's process
         * returns that Stub from queryLocalInterface, and its methods run directly with no
         * parcels. A binder from another process returns null there and is wrapped in a Proxy.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface("com.belnofen.click.root.master.service.IDownloadService");
            // An object registered under the descriptor that does not implement IDownloadService
            // is also treated as remote and wrapped.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDownloadService)) {
                return new Proxy(obj);
            }
            return (IDownloadService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each numbered case checks the interface token, reads arguments in the order the Proxy
         * wrote them, calls the implementation, and writes a no-exception header before the
         * result. The codes are 1 addDownloadWithCallback, 2 getDownload, 3 addDownload, 4
         * removeDownload, 5 queryDownload, 6 checkDownload, 7 addDownloadWithNotification and 8
         * addDownloadWithIntent. Returning true tells Binder the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int result;
            // Both locals start as null, so a 0 presence flag passes null to the implementation.
            DownloadEntry downloadEntry = null;
            PendingIntent pendingIntent = null;
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the parcel does not start
                    // with this descriptor's token. A parcel built for another interface is
                    // therefore rejected before any field is read.
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadService");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    // The client binder is read right after the entry, matching the Proxy, which
                    // writes it with writeStrongBinder after the entry.
                    result = addDownloadWithCallback(downloadEntry, DownloadClient.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception header must come before the result. The Proxy calls
                    // readException first and only then reads the int.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 2:
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadService");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    DownloadEntry found = getDownload(downloadEntry);
                    reply.writeNoException();
                    if (found != null) {
                        reply.writeInt(1);
                        // The Proxy reads the 1/0 presence int before the body, so a null result
                        // comes back as null.
                        found.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 3:
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadService");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    result = addDownload(downloadEntry);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 4:
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadService");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    result = removeDownload(downloadEntry);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 5:
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadService");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    // Same layout as code 1: the entry, then the client binder. The reply uses the
                    // presence-flag form shown for code 2.
                    DownloadEntry queried = queryDownload(downloadEntry, DownloadClient.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    if (queried != null) {
                        reply.writeInt(1);
                        queried.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 6:
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadService");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    result = checkDownload(downloadEntry, DownloadClient.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 7:
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadService");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    // Case 7 layout: entry flag and entry, then showNotification as an int, then
                    // the title, then the PendingIntent flag and intent.
                    // Proxy.addDownloadWithNotification writes them in this same order.
                    boolean showNotification = data.readInt() != 0;
                    String title = data.readString();
                    if (data.readInt() != 0) {
                        pendingIntent = PendingIntent.CREATOR.createFromParcel(data);
                    }
                    result = addDownloadWithNotification(downloadEntry, showNotification, title, pendingIntent);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 8:
                    data.enforceInterface("com.belnofen.click.root.master.service.IDownloadService");
                    if (data.readInt() != 0) {
                        downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                    }
                    // The PendingIntent uses the same 1/0 presence flag as the entry and follows
                    // it.
                    if (data.readInt() != 0) {
                        pendingIntent = PendingIntent.CREATOR.createFromParcel(data);
                    }
                    result = addDownloadWithIntent(downloadEntry, pendingIntent);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                // It replies with the descriptor string and needs no interface token.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.belnofen.click.root.master.service.IDownloadService");
                    return true;
                default:
                    // Codes not listed here go to Binder's default handling, which covers its
                    // built-in codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Runs in the calling process. Each call blocks until the remote onTransact returns,
         * because every transact passes flags 0 rather than a one-way flag.
         */
        private static final class Proxy implements IDownloadService {
            /**
             * The binder given to asInterface. asBinder returns this binder, not the proxy object.
             */
            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final DownloadEntry getDownload(DownloadEntry downloadEntry) throws RemoteException {
                DownloadEntry result;
                // Both parcels come from Android's pool. The finally block recycles them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // This token is what enforceInterface checks on the receiving side.
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2 is the getDownload case in onTransact. Changing the number on only
                    // one side would route the call to a different method.
                    this.remote.transact(2, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply. On a normal reply it
                    // consumes the no-exception header, so the next read is the presence flag.
                    reply.readException();
                    // Example: a reply int of 0 returns null without reading further. A reply int
                    // of 1 rebuilds the entry from the bytes the service wrote after it.
                    if (reply.readInt() != 0) {
                        result = DownloadEntry.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int addDownload(DownloadEntry downloadEntry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 3 is the addDownload case, which reads only the entry.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int addDownloadWithCallback(DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    IBinder iBinder = null;
                    if (downloadClient != null) {
                        iBinder = downloadClient.asBinder();
                    }
                    // A null client is written as a null binder, so the entry-then-binder order
                    // holds whether or not a callback is given.
                    data.writeStrongBinder(iBinder);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int addDownloadWithIntent(DownloadEntry downloadEntry, PendingIntent pendingIntent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (pendingIntent != null) {
                        data.writeInt(1);
                        pendingIntent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 8 reads the entry and then the intent, in the same order they are
                    // written here.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int addDownloadWithNotification(DownloadEntry downloadEntry, boolean showNotification, String title, PendingIntent pendingIntent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The boolean travels as 1 or 0 because the Stub reads it with readInt. The
                    // title may be null, since writeString and readString both carry null.
                    data.writeInt(showNotification ? 1 : 0);
                    data.writeString(title);
                    if (pendingIntent != null) {
                        data.writeInt(1);
                        pendingIntent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 7 must match the case whose reads follow this exact write order: entry,
                    // flag, title, intent.
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int removeDownload(DownloadEntry downloadEntry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 4 is the removeDownload case.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final DownloadEntry queryDownload(DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException {
                DownloadEntry result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    IBinder iBinder = null;
                    if (downloadClient != null) {
                        iBinder = downloadClient.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    // Code 5 returns an entry through the same presence flag that getDownload
                    // uses.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = DownloadEntry.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int checkDownload(DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belnofen.click.root.master.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    IBinder iBinder = null;
                    if (downloadClient != null) {
                        iBinder = downloadClient.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    // Code 6 reads the entry and client exactly as code 1 does, but calls
                    // checkDownload.
                    this.remote.transact(6, data, reply, 0);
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
