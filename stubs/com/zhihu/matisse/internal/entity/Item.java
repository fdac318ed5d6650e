// Stands in for the album picker fork's Item (one picked video; members keep the fork's short names).
package com.zhihu.matisse.internal.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Item implements Parcelable {
    /** Content uri. */
    public final Uri c;
    /** Duration in ms. */
    public final long e;
    /** Width. */
    public int f;
    /** Height. */
    public int g;

    public Item(Uri uri, long duration, int width, int height) {
        this.c = uri;
        this.e = duration;
        this.f = width;
        this.g = height;
    }

    public Uri a() {
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(c, 0);
        dest.writeLong(e);
        dest.writeInt(f);
        dest.writeInt(g);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item((Uri) in.readParcelable(Uri.class.getClassLoader()), in.readLong(), in.readInt(), in.readInt());
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
