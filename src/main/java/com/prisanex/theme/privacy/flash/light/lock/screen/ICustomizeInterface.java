/*
 * Binder stub for ICustomizeInterface, written in the shape of generated AIDL code. onTransact
 * checks the interface token on each call, maps the numeric transaction code to a method, reads
 * the arguments from the request parcel, and writes an empty-exception marker followed by any
 * result. Callers must use the same token and the same code table, and the codes do not follow the
 * declaration order of the methods.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomizeInterface extends IInterface {

    void setTheme(String info);

    void addLocalTheme(String name);

    String getCurrentTheme();

    void updateWeatherIfNeed();

    String getWeatherTemp();

    String getWeatherText(int type);

    void enableLocker();

    boolean isLockerEnable();

    /**
     * Subclasses provide the eight methods; CustomizeInterfaceService does so with an anonymous
     * subclass.
     */
    public abstract static class CustomizeInterfaceStub extends Binder implements ICustomizeInterface {

        public CustomizeInterfaceStub() {
            // Registering the descriptor lets queryLocalInterface return this object directly to
            // callers in the same process, so their calls skip parceling.
            this.attachInterface(this, "com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The standard interface query is answered with the descriptor alone, with no
                // exception marker.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
                    return true;
                case 1:
                    // enforceInterface throws a SecurityException if the request's token differs
                    // from this descriptor, so the method is never reached in that case.
                    data.enforceInterface("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
                    this.setTheme(data.readString());
                    // writeNoException must come before any result; a proxy reads the exception
                    // marker first.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
                    this.enableLocker();
                    reply.writeNoException();
                    return true;
                case 3: {
                    data.enforceInterface("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
                    String result = this.getCurrentTheme();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 4:
                    data.enforceInterface("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
                    this.updateWeatherIfNeed();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
                    String result5 = this.getWeatherTemp();
                    reply.writeNoException();
                    reply.writeString(result5);
                    return true;
                case 6:
                    data.enforceInterface("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
                    String result6 = this.getWeatherText(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result6);
                    return true;
                case 7:
                    data.enforceInterface("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
                    this.addLocalTheme(data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.prisanex.theme.privacy.flash.light.lock.screen.ICustomizeInterface");
                    // The boolean is sent as an int, 1 for true and 0 for false, so the reader
                    // must compare against 0.
                    int result8 = this.isLockerEnable() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result8);
                    return true;
            }
            // Unknown codes go to Binder.onTransact, which handles the system transactions and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
