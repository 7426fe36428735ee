/*
 * Hand-written Binder interface with 38 calls. Proxy writes the interface token and each call's
 * arguments into a Parcel and sends it as numbered transaction 1 to 38. Stub.onTransact checks the
 * token, reads the arguments back in the same order, calls the implementation and writes the
 * result into the reply. A method's code is fixed by its place in the switch and in its Proxy
 * method, so both sides, and the range check in onTransact, must change together. Booleans travel
 * as an int, 1 or 0.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of DataSyncService, written like ICustomizeInterface. DataSyncer reaches it
 * from other processes through asInterface, which wraps a remote binder in a Proxy.
 */
public interface IDataSyncInterface extends IInterface {
    /**
     * Codes follow declaration order: this call is 1 and setSpeedChargingEnabled is 38.
     */
    void setCurrentWallpaper(String info) throws RemoteException;
    String getCurrentWallpaper() throws RemoteException;
    boolean hasPreference(String key) throws RemoteException;
    void updateWeather() throws RemoteException;
    /**
     * Raw List. The Stub sends it with writeList, and the Proxy reads it back with its own class
     * loader, so elements must be types a Parcel can write.
     */
    List getConfigList(String[] keys) throws RemoteException;
    /**
     * On the wire, defaultValue comes before keys. Stub and Proxy both rely on that order.
     */
    int getConfigInt(int defaultValue, String[] keys) throws RemoteException;
    boolean getConfigBoolean(boolean defaultValue, String[] keys) throws RemoteException;
    String getConfigString(String[] keys) throws RemoteException;
    void setCurrentTheme(String info) throws RemoteException;
    String getCurrentTheme() throws RemoteException;
    int getCurrentThemeLayoutId() throws RemoteException;
    int getWeatherType() throws RemoteException;
    String getWeatherTemp() throws RemoteException;
    String getWeatherText(int type) throws RemoteException;
    /**
     * The fallback travels as an int, and any nonzero value read back counts as true.
     */
    boolean getBoolean(String key, boolean fallback) throws RemoteException;
    int getInt(String key, int fallback) throws RemoteException;
    long getLong(String key, long fallback) throws RemoteException;
    float getFloat(String key, float fallback) throws RemoteException;
    /**
     * Key and fallback are written as two strings in a row; a null string is carried as null.
     */
    String getString(String key, String fallback) throws RemoteException;
    void putBoolean(String key, boolean value) throws RemoteException;
    void putInt(String key, int value) throws RemoteException;
    void putLong(String key, long value) throws RemoteException;
    void putFloat(String key, float value) throws RemoteException;
    void putString(String key, String value) throws RemoteException;
    String getWallpaperPath() throws RemoteException;
    void setWallpaperPath(String path) throws RemoteException;
    void logEvent(int eventId, String eventName, String key, String value) throws RemoteException;
    /**
     * The values travel as one flat string list, rebuilt on the other side with
     * createStringArrayList.
     */
    void logEventValues(int eventId, String eventName, List<String> keyValues) throws RemoteException;
    /**
     * Sent as four values in this order: schedule as an int, then what, pid and the long delay.
     */
    void scheduleProcessKill(boolean schedule, int what, int pid, long delay) throws RemoteException;
    void openAppOrStore(String targetPackage) throws RemoteException;
    void openStorePage() throws RemoteException;
    void setNotificationHideMode(int mode) throws RemoteException;
    void resetLockScreen() throws RemoteException;
    int getThemeLayoutId(String info) throws RemoteException;
    void addLocalThemeName(String name) throws RemoteException;
    void removeLocalThemeName(String name) throws RemoteException;
    List<String> getLocalThemeNames() throws RemoteException;
    void setSpeedChargingEnabled(boolean enabled) throws RemoteException;

    /**
     * Implementations subclass this. The constructor registers the object under DESCRIPTOR, so
     * queryLocalInterface finds it when caller and service share a process.
     */
    public abstract static class Stub extends Binder implements IDataSyncInterface {

        /**
         * Written as the token by Proxy.start and checked by enforceInterface; both sides must use
         * the identical string.
         */
        private static final String DESCRIPTOR = "com.prisanex.theme.privacy.flash.light.lock.screen.IDataSyncInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process returns the Stub itself, so
         * calls are plain Java calls with no Parcel. Any other binder is wrapped in a Proxy.
         */
        public static IDataSyncInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDataSyncInterface) {
                return (IDataSyncInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's interface-name query is answered before any token check, because
            // that transaction carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 38 go to Binder's own handling.
            if (code < 1 || code > 38) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token is missing or different. It also moves the
            // read position past the token, so the reads below start at the first argument.
            data.enforceInterface(DESCRIPTOR);
            // Written first; when a call throws, the binder rewrites the reply with the exception.
            reply.writeNoException();
            // Java evaluates arguments left to right, so each case reads fields in the order its
            // Proxy method wrote them. For example, code 6 reads the int default and then the key
            // array.
            switch (code) {
                case 1:
                    this.setCurrentWallpaper(data.readString());
                    break;
                case 2:
                    reply.writeString(this.getCurrentWallpaper());
                    break;
                case 3:
                    // The boolean result is sent as 1 or 0, matching the Proxy's readInt() != 0.
                    reply.writeInt(this.hasPreference(data.readString()) ? 1 : 0);
                    break;
                case 4:
                    this.updateWeather();
                    break;
                case 5:
                    // writeList accepts the raw list; its element types decide whether it can be
                    // written.
                    reply.writeList(this.getConfigList(data.createStringArray()));
                    break;
                case 6:
                    reply.writeInt(this.getConfigInt(data.readInt(), data.createStringArray()));
                    break;
                case 7:
                    reply.writeInt(this.getConfigBoolean(data.readInt() != 0, data.createStringArray()) ? 1 : 0);
                    break;
                case 8:
                    reply.writeString(this.getConfigString(data.createStringArray()));
                    break;
                case 9:
                    this.setCurrentTheme(data.readString());
                    break;
                case 10:
                    reply.writeString(this.getCurrentTheme());
                    break;
                case 11:
                    reply.writeInt(this.getCurrentThemeLayoutId());
                    break;
                case 12:
                    reply.writeInt(this.getWeatherType());
                    break;
                case 13:
                    reply.writeString(this.getWeatherTemp());
                    break;
                case 14:
                    reply.writeString(this.getWeatherText(data.readInt()));
                    break;
                case 15:
                    // The key is read before the fallback int, the same order putBoolean's Proxy
                    // uses for its value.
                    reply.writeInt(this.getBoolean(data.readString(), data.readInt() != 0) ? 1 : 0);
                    break;
                case 16:
                    reply.writeInt(this.getInt(data.readString(), data.readInt()));
                    break;
                case 17:
                    reply.writeLong(this.getLong(data.readString(), data.readLong()));
                    break;
                case 18:
                    reply.writeFloat(this.getFloat(data.readString(), data.readFloat()));
                    break;
                case 19:
                    reply.writeString(this.getString(data.readString(), data.readString()));
                    break;
                case 20:
                    this.putBoolean(data.readString(), data.readInt() != 0);
                    break;
                case 21:
                    this.putInt(data.readString(), data.readInt());
                    break;
                case 22:
                    this.putLong(data.readString(), data.readLong());
                    break;
                case 23:
                    this.putFloat(data.readString(), data.readFloat());
                    break;
                case 24:
                    this.putString(data.readString(), data.readString());
                    break;
                case 25:
                    reply.writeString(this.getWallpaperPath());
                    break;
                case 26:
                    this.setWallpaperPath(data.readString());
                    break;
                case 27:
                    this.logEvent(data.readInt(), data.readString(), data.readString(), data.readString());
                    break;
                case 28:
                    // createStringArrayList rebuilds the list written by writeStringList; a null
                    // list arrives as null.
                    this.logEventValues(data.readInt(), data.readString(), data.createStringArrayList());
                    break;
                case 29:
                    // Four reads in the Proxy's order: flag, what, pid, delay. Swapping any two
                    // would shift every later field.
                    this.scheduleProcessKill(data.readInt() != 0, data.readInt(), data.readInt(), data.readLong());
                    break;
                case 30:
                    this.openAppOrStore(data.readString());
                    break;
                case 31:
                    this.openStorePage();
                    break;
                case 32:
                    this.setNotificationHideMode(data.readInt());
                    break;
                case 33:
                    this.resetLockScreen();
                    break;
                case 34:
                    reply.writeInt(this.getThemeLayoutId(data.readString()));
                    break;
                case 35:
                    this.addLocalThemeName(data.readString());
                    break;
                case 36:
                    this.removeLocalThemeName(data.readString());
                    break;
                case 37:
                    // writeStringList handles a null list, which the Proxy reads back as null.
                    reply.writeStringList(this.getLocalThemeNames());
                    break;
                case 38:
                    this.setSpeedChargingEnabled(data.readInt() != 0);
                    break;
            }
            // True for every handled code. A void call's reply then holds only the no-exception
            // header.
            return true;
        }

        /**
         * Built only by asInterface, for binders that live in another process.
         */
        private static class Proxy implements IDataSyncInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every Proxy method starts here, so the token the Stub's enforceInterface checks is
             * always the first field.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            // Sends the call and returns the reply, positioned after the exception header. The
            // caller recycles the reply.
            private Parcel call(int code, Parcel data) throws RemoteException {
                // The Parcel comes from a pool and must go back through recycle. On success the
                // caller owns it; on failure it is recycled here.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes this a two-way call that blocks until the Stub's onTransact
                    // returns.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // The request Parcel is recycled on every path, success or failure, so callers
                    // never touch data after call.
                    data.recycle();
                }
                return reply;
            }

            @Override
            public void setCurrentWallpaper(String info) throws RemoteException {
                Parcel data = start();
                data.writeString(info);
                // A void call's reply holds only the exception header, so it is recycled at once.
                call(1, data).recycle();
            }

            @Override
            public String getCurrentWallpaper() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(2, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public boolean hasPreference(String key) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                Parcel reply = call(3, data);
                // Reverses the Stub's 1/0 encoding; any nonzero int counts as true.
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void updateWeather() throws RemoteException {
                Parcel data = start();
                call(4, data).recycle();
            }

            @Override
            public List getConfigList(String[] keys) throws RemoteException {
                Parcel data = start();
                data.writeStringArray(keys);
                Parcel reply = call(5, data);
                // getClass() here is Proxy, so its class loader resolves any Parcelable elements
                // in the list.
                List result = reply.readArrayList(getClass().getClassLoader());
                reply.recycle();
                return result;
            }

            @Override
            public int getConfigInt(int defaultValue, String[] keys) throws RemoteException {
                Parcel data = start();
                data.writeInt(defaultValue);
                data.writeStringArray(keys);
                Parcel reply = call(6, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public boolean getConfigBoolean(boolean defaultValue, String[] keys) throws RemoteException {
                Parcel data = start();
                // The default is written before the keys, the order case 7 reads them.
                data.writeInt(defaultValue ? 1 : 0);
                data.writeStringArray(keys);
                Parcel reply = call(7, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public String getConfigString(String[] keys) throws RemoteException {
                Parcel data = start();
                data.writeStringArray(keys);
                Parcel reply = call(8, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public void setCurrentTheme(String info) throws RemoteException {
                Parcel data = start();
                data.writeString(info);
                call(9, data).recycle();
            }

            @Override
            public String getCurrentTheme() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(10, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public int getCurrentThemeLayoutId() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(11, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public int getWeatherType() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(12, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public String getWeatherTemp() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(13, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public String getWeatherText(int type) throws RemoteException {
                Parcel data = start();
                data.writeInt(type);
                Parcel reply = call(14, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public boolean getBoolean(String key, boolean fallback) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeInt(fallback ? 1 : 0);
                Parcel reply = call(15, data);
                // Same int decoding as hasPreference.
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public int getInt(String key, int fallback) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeInt(fallback);
                Parcel reply = call(16, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public long getLong(String key, long fallback) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                // A long takes its own slot, read back by readLong in case 17.
                data.writeLong(fallback);
                Parcel reply = call(17, data);
                long result = reply.readLong();
                reply.recycle();
                return result;
            }

            @Override
            public float getFloat(String key, float fallback) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeFloat(fallback);
                Parcel reply = call(18, data);
                float result = reply.readFloat();
                reply.recycle();
                return result;
            }

            @Override
            public String getString(String key, String fallback) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeString(fallback);
                Parcel reply = call(19, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public void putBoolean(String key, boolean value) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                // Booleans are sent as 1 or 0; the Stub treats any nonzero value as true.
                data.writeInt(value ? 1 : 0);
                call(20, data).recycle();
            }

            @Override
            public void putInt(String key, int value) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeInt(value);
                call(21, data).recycle();
            }

            @Override
            public void putLong(String key, long value) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeLong(value);
                call(22, data).recycle();
            }

            @Override
            public void putFloat(String key, float value) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeFloat(value);
                call(23, data).recycle();
            }

            @Override
            public void putString(String key, String value) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeString(value);
                call(24, data).recycle();
            }

            @Override
            public String getWallpaperPath() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(25, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public void setWallpaperPath(String path) throws RemoteException {
                Parcel data = start();
                data.writeString(path);
                call(26, data).recycle();
            }

            @Override
            public void logEvent(int eventId, String eventName, String key, String value) throws RemoteException {
                Parcel data = start();
                data.writeInt(eventId);
                data.writeString(eventName);
                data.writeString(key);
                data.writeString(value);
                // Four fields in the order case 27 reads them: id, name, key, value.
                call(27, data).recycle();
            }

            @Override
            public void logEventValues(int eventId, String eventName, List<String> keyValues) throws RemoteException {
                Parcel data = start();
                data.writeInt(eventId);
                data.writeString(eventName);
                // writeStringList writes a length first, so a null list comes out as null on the
                // service side.
                data.writeStringList(keyValues);
                call(28, data).recycle();
            }

            @Override
            public void scheduleProcessKill(boolean schedule, int what, int pid, long delay) throws RemoteException {
                Parcel data = start();
                data.writeInt(schedule ? 1 : 0);
                data.writeInt(what);
                data.writeInt(pid);
                data.writeLong(delay);
                // Flag, what and pid go as ints and delay as a long, matching case 29's reads one
                // for one.
                call(29, data).recycle();
            }

            @Override
            public void openAppOrStore(String targetPackage) throws RemoteException {
                Parcel data = start();
                data.writeString(targetPackage);
                call(30, data).recycle();
            }

            @Override
            public void openStorePage() throws RemoteException {
                Parcel data = start();
                call(31, data).recycle();
            }

            @Override
            public void setNotificationHideMode(int mode) throws RemoteException {
                Parcel data = start();
                data.writeInt(mode);
                call(32, data).recycle();
            }

            @Override
            public void resetLockScreen() throws RemoteException {
                Parcel data = start();
                call(33, data).recycle();
            }

            @Override
            public int getThemeLayoutId(String info) throws RemoteException {
                Parcel data = start();
                data.writeString(info);
                Parcel reply = call(34, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public void addLocalThemeName(String name) throws RemoteException {
                Parcel data = start();
                data.writeString(name);
                call(35, data).recycle();
            }

            @Override
            public void removeLocalThemeName(String name) throws RemoteException {
                Parcel data = start();
                data.writeString(name);
                call(36, data).recycle();
            }

            @Override
            public List<String> getLocalThemeNames() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(37, data);
                // Null when the service returned a null list.
                List<String> result = reply.createStringArrayList();
                reply.recycle();
                return result;
            }

            @Override
            public void setSpeedChargingEnabled(boolean enabled) throws RemoteException {
                Parcel data = start();
                // The flag is sent as 1 or 0 for case 38.
                data.writeInt(enabled ? 1 : 0);
                call(38, data).recycle();
            }
        }
    }
}
