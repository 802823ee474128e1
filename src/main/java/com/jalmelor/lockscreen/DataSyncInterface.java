package com.jalmelor.lockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of DataSyncService (the form aidl would generate): the settings side reads and
 * writes the lock side's wallpaper, theme, config and notification-app state through it. What each
 * call means is given in DataSyncService.
 */
public interface DataSyncInterface extends IInterface {

    void deleteKey(String key) throws RemoteException;

    String getStatus() throws RemoteException;

    List getItemsForKeys(String[] keys) throws RemoteException;

    int countEntries(int type, String[] keys) throws RemoteException;

    String joinValues(String[] keys) throws RemoteException;

    void removeEntry(String entry) throws RemoteException;

    String getUserId() throws RemoteException;

    int getSize() throws RemoteException;

    String getSyncAccount() throws RemoteException;

    void removeValue(String value) throws RemoteException;

    void recordEvent(int id, String category, String action, String label) throws RemoteException;

    void saveItems(int id, String action, List<String> items) throws RemoteException;

    void addObserver(String name) throws RemoteException;

    void reset() throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void removeObserver(String name) throws RemoteException;

    void invalidate(String name) throws RemoteException;

    List<String> getAllKeys() throws RemoteException;

    void setAutoSync(boolean enabled) throws RemoteException;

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
                case 0: deleteKey(data.readString()); break;
                case 1: reply.writeNoException(); reply.writeString(getStatus()); return true;
                case 2: { List result = getItemsForKeys(data.createStringArray()); reply.writeNoException(); reply.writeList(result); return true; }
                case 3: { int type = data.readInt(); int result = countEntries(type, data.createStringArray()); reply.writeNoException(); reply.writeInt(result); return true; }
                case 4: { String result = joinValues(data.createStringArray()); reply.writeNoException(); reply.writeString(result); return true; }
                case 5: removeEntry(data.readString()); break;
                case 6: reply.writeNoException(); reply.writeString(getUserId()); return true;
                case 7: reply.writeNoException(); reply.writeInt(getSize()); return true;
                case 8: reply.writeNoException(); reply.writeString(getSyncAccount()); return true;
                case 9: removeValue(data.readString()); break;
                case 10: recordEvent(data.readInt(), data.readString(), data.readString(), data.readString()); break;
                case 11: saveItems(data.readInt(), data.readString(), data.createStringArrayList()); break;
                case 12: addObserver(data.readString()); break;
                case 13: reset(); break;
                case 14: setMode(data.readInt()); break;
                case 15: removeObserver(data.readString()); break;
                case 16: invalidate(data.readString()); break;
                case 17: { List<String> result = getAllKeys(); reply.writeNoException(); reply.writeStringList(result); return true; }
                default: setAutoSync(data.readInt() != 0); break;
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
            public void deleteKey(String key) throws RemoteException {
                send(0, key);
            }

            @Override
            public String getStatus() throws RemoteException {
                return readString(1);
            }

            @Override
            public List getItemsForKeys(String[] keys) throws RemoteException {
                Parcel data = request();
                data.writeStringArray(keys);
                Parcel reply = call(2, data);
                List result = reply.readArrayList(getClass().getClassLoader());
                reply.recycle();
                return result;
            }

            @Override
            public int countEntries(int type, String[] keys) throws RemoteException {
                Parcel data = request();
                data.writeInt(type);
                data.writeStringArray(keys);
                Parcel reply = call(3, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public String joinValues(String[] keys) throws RemoteException {
                Parcel data = request();
                data.writeStringArray(keys);
                Parcel reply = call(4, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public void removeEntry(String entry) throws RemoteException {
                send(5, entry);
            }

            @Override
            public String getUserId() throws RemoteException {
                return readString(6);
            }

            @Override
            public int getSize() throws RemoteException {
                Parcel reply = call(7, request());
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public String getSyncAccount() throws RemoteException {
                return readString(8);
            }

            @Override
            public void removeValue(String value) throws RemoteException {
                send(9, value);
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
            public void saveItems(int id, String action, List<String> items) throws RemoteException {
                Parcel data = request();
                data.writeInt(id);
                data.writeString(action);
                data.writeStringList(items);
                call(11, data).recycle();
            }

            @Override
            public void addObserver(String name) throws RemoteException {
                send(12, name);
            }

            @Override
            public void reset() throws RemoteException {
                call(13, request()).recycle();
            }

            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel data = request();
                data.writeInt(mode);
                call(14, data).recycle();
            }

            @Override
            public void removeObserver(String name) throws RemoteException {
                send(15, name);
            }

            @Override
            public void invalidate(String name) throws RemoteException {
                send(16, name);
            }

            @Override
            public List<String> getAllKeys() throws RemoteException {
                Parcel reply = call(17, request());
                List<String> result = reply.createStringArrayList();
                reply.recycle();
                return result;
            }

            @Override
            public void setAutoSync(boolean enabled) throws RemoteException {
                Parcel data = request();
                data.writeInt(enabled ? 1 : 0);
                call(18, data).recycle();
            }
        }
    }
}
