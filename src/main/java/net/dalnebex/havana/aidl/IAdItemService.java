/*
 * Service-side interface: clients register or unregister an AdItemCallback, and each callback
 * event has a notify method of the same name. The stub binds itself under the interface name so
 * asInterface can find it.
 */
package net.dalnebex.havana.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The ad service's interface to its clients, used in process: the stub is a local Binder and
 * asInterface hands back the same object.
 */
public interface IAdItemService extends IInterface {

    void registerCallback(AdItemCallback callback) throws RemoteException;

    void unregisterCallback(AdItemCallback callback) throws RemoteException;

    void notifyReady() throws RemoteException;

    void notifyRequestFailed(int errorCode, String errorMsg) throws RemoteException;

    void notifyUpdate() throws RemoteException;

    void notifyNeedUpdate(int errorCode, String errorMsg) throws RemoteException;

    abstract class AdItemServiceStub extends Binder implements IAdItemService {

        public AdItemServiceStub() {
            attachInterface(this, IAdItemService.class.getName());
        }

        public static IAdItemService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns null unless the binder was attached with this interface
            // name, so a binder from another process yields null rather than a proxy.
            IInterface local = binder.queryLocalInterface(IAdItemService.class.getName());
            return (IAdItemService) local;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
