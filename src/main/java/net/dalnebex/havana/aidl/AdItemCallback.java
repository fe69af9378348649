/*
 * Four events from the ad service; the Stub returns itself as its binder, so calls on it are plain
 * method calls on the caller's thread.
 */
package net.dalnebex.havana.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the ad service tells its clients about the ad list.
 */
public interface AdItemCallback extends IInterface {

    void onReady() throws RemoteException;

    void onRequestFailed(int errorCode, String errorMsg) throws RemoteException;

    void onUpdate() throws RemoteException;

    void onNeedUpdate(int errorCode, String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements AdItemCallback {

        public Stub() {
            // Attaching under the interface name lets queryLocalInterface find this object.
            attachInterface(this, AdItemCallback.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
