package com.jalmelor.lockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of DataSyncService (the form aidl would generate): the settings side reads and
 * writes the lock side's wallpaper, theme, config and notification-app state through it.
 */
public interface DataSyncInterface extends IInterface {

    void setCurrentWallpaper(String wallpaperJson) throws RemoteException;

    String getCurrentWallpaper() throws RemoteException;

    List getConfigList(String[] path) throws RemoteException;

    int getConfigInt(int defaultValue, String[] path) throws RemoteException;

    String getConfigString(String[] path) throws RemoteException;

    void setCurrentTheme(String themeJson) throws RemoteException;

    String getCurrentTheme() throws RemoteException;

    int getCurrentThemeLayoutId() throws RemoteException;

    String getNotificationApps() throws RemoteException;

    void setNotificationApps(String appsJson) throws RemoteException;

    void recordEvent(int id, String category, String action, String label) throws RemoteException;

    void recordEventValues(int id, String action, List<String> items) throws RemoteException;

    void browseOrOpenApp(String packageName) throws RemoteException;

    void openStorePage() throws RemoteException;

    void setPendingGuideType(int from) throws RemoteException;

    void removeLocalTheme(String themeId) throws RemoteException;

    void addLocalTheme(String themeId) throws RemoteException;

    List<String> getLocalThemeNames() throws RemoteException;

    void requestNotificationRefresh(boolean enabled) throws RemoteException;

    abstract class Stub extends Binder implements DataSyncInterface {
        private static final String DESCRIPTOR = "com.jalmelor.lockscreen.DataSyncInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DataSyncInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DataSyncInterface) {
                return (DataSyncInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 18) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: setCurrentWallpaper(data.readString()); break;
                case 1: reply.writeNoException(); reply.writeString(getCurrentWallpaper()); return true;
                case 2: { List result = getConfigList(data.createStringArray()); reply.writeNoException(); reply.writeList(result); return true; }
                case 3: { int type = data.readInt(); int result = getConfigInt(type, data.createStringArray()); reply.writeNoException(); reply.writeInt(result); return true; }
                case 4: { String result = getConfigString(data.createStringArray()); reply.writeNoException(); reply.writeString(result); return true; }
                case 5: setCurrentTheme(data.readString()); break;
                case 6: reply.writeNoException(); reply.writeString(getCurrentTheme()); return true;
                case 7: reply.writeNoException(); reply.writeInt(getCurrentThemeLayoutId()); return true;
                case 8: reply.writeNoException(); reply.writeString(getNotificationApps()); return true;
                case 9: setNotificationApps(data.readString()); break;
                case 10: recordEvent(data.readInt(), data.readString(), data.readString(), data.readString()); break;
                case 11: recordEventValues(data.readInt(), data.readString(), data.createStringArrayList()); break;
                case 12: browseOrOpenApp(data.readString()); break;
                case 13: openStorePage(); break;
                case 14: setPendingGuideType(data.readInt()); break;
                case 15: removeLocalTheme(data.readString()); break;
                case 16: addLocalTheme(data.readString()); break;
                case 17: { List<String> result = getLocalThemeNames(); reply.writeNoException(); reply.writeStringList(result); return true; }
                default: requestNotificationRefresh(data.readInt() != 0); break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DataSyncInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int index, String arg) throws RemoteException {
                Parcel data = request();
                data.writeString(arg);
                call(index, data).recycle();
            }

            private String readString(int index) throws RemoteException {
                Parcel reply = call(index, request());
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public void setCurrentWallpaper(String wallpaperJson) throws RemoteException {
                send(0, wallpaperJson);
            }

            @Override
            public String getCurrentWallpaper() throws RemoteException {
                return readString(1);
            }

            @Override
            public List getConfigList(String[] path) throws RemoteException {
                Parcel data = request();
                data.writeStringArray(path);
                Parcel reply = call(2, data);
                List result = reply.readArrayList(getClass().getClassLoader());
                reply.recycle();
                return result;
            }

            @Override
            public int getConfigInt(int defaultValue, String[] path) throws RemoteException {
                Parcel data = request();
                data.writeInt(defaultValue);
                data.writeStringArray(path);
                Parcel reply = call(3, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public String getConfigString(String[] path) throws RemoteException {
                Parcel data = request();
                data.writeStringArray(path);
                Parcel reply = call(4, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public void setCurrentTheme(String themeJson) throws RemoteException {
                send(5, themeJson);
            }

            @Override
            public String getCurrentTheme() throws RemoteException {
                return readString(6);
            }

            @Override
            public int getCurrentThemeLayoutId() throws RemoteException {
                Parcel reply = call(7, request());
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public String getNotificationApps() throws RemoteException {
                return readString(8);
            }

            @Override
            public void setNotificationApps(String appsJson) throws RemoteException {
                send(9, appsJson);
            }

            @Override
            public void recordEvent(int id, String category, String action, String label) throws RemoteException {
                Parcel data = request();
                data.writeInt(id);
                data.writeString(category);
                data.writeString(action);
                data.writeString(label);
                call(10, data).recycle();
            }

            @Override
            public void recordEventValues(int id, String action, List<String> items) throws RemoteException {
                Parcel data = request();
                data.writeInt(id);
                data.writeString(action);
                data.writeStringList(items);
                call(11, data).recycle();
            }

            @Override
            public void browseOrOpenApp(String packageName) throws RemoteException {
                send(12, packageName);
            }

            @Override
            public void openStorePage() throws RemoteException {
                call(13, request()).recycle();
            }

            @Override
            public void setPendingGuideType(int from) throws RemoteException {
                Parcel data = request();
                data.writeInt(from);
                call(14, data).recycle();
            }

            @Override
            public void removeLocalTheme(String themeId) throws RemoteException {
                send(15, themeId);
            }

            @Override
            public void addLocalTheme(String themeId) throws RemoteException {
                send(16, themeId);
            }

            @Override
            public List<String> getLocalThemeNames() throws RemoteException {
                Parcel reply = call(17, request());
                List<String> result = reply.createStringArrayList();
                reply.recycle();
                return result;
            }

            @Override
            public void requestNotificationRefresh(boolean enabled) throws RemoteException {
                Parcel data = request();
                data.writeInt(enabled ? 1 : 0);
                call(18, data).recycle();
            }
        }
    }
}
