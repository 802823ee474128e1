/*
 * Holds a package's name, version, label, category and four flags, and carries them through a
 * Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * Label is not part of that sequence, so a copy rebuilt from a parcel has an empty label. hashCode
 * depends on packageName alone.
 */
package com.bravoria.commonutils.utils.AppUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

public class AppInfo implements Parcelable {
    /**
     * Parcel uses CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {

        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    protected String packageName;
    protected String versionName;
    protected long versionCode;
    protected String label;
    protected String category;
    protected boolean installed;
    protected boolean system;
    protected boolean enabled;
    protected boolean selected;

    public AppInfo(Parcel parcel) {
        packageName = "";
        versionName = "";
        versionCode = 0;
        label = "";
        category = "";
        installed = false;
        system = false;
        enabled = false;
        selected = false;
        // Reads in the same order as writeToParcel: name, version name, version code, category,
        // then the four flags. Each flag is stored as 1 for true and 0 for false, and any other
        // int reads as false.
        packageName = parcel.readString();
        versionName = parcel.readString();
        versionCode = parcel.readLong();
        category = parcel.readString();
        installed = (parcel.readInt() == 1);
        system = (parcel.readInt() == 1);
        enabled = (parcel.readInt() == 1);
        selected = (parcel.readInt() == 1);
    }

    @Keep
    public AppInfo(String content) {
        packageName = "";
        versionName = "";
        versionCode = 0;
        label = "";
        category = "";
        installed = false;
        system = false;
        enabled = false;
        selected = false;
        // Keeps the text before the first colon, so "com.example.app:3" gives "com.example.app".
        // Text with no colon is kept whole.
        packageName = content.split(":")[0];
    }

    public AppInfo() {
        packageName = "";
        versionName = "";
        versionCode = 0;
        label = "";
        category = "";
        installed = false;
        system = false;
        enabled = false;
        selected = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeLong(versionCode);
        dest.writeString(category);
        dest.writeInt(installed ? 1 : 0);
        dest.writeInt(system ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
