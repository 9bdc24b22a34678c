/*
 * A plain Parcelable record of one media item. ImageUtils.getBitmapBean fills it from a Uri, and
 * the decode helpers read its path, Uri and degree. Identity rests on the Uri when there is one,
 * else on the path.
 */
package com.talsabex.camera.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video: where it is, when it was taken, its kind (MediaTypes) and its rotation.
 */
public class BitmapBean implements Parcelable {
    /**
     * -1 means no id. mDegree holds 0, 90, 180 or 270 when it comes from ImageUtils.readDegree.
     */
    public long mId = -1;
    public String mPath;
    public Uri mUri;
    public long mDate;
    public int mType;
    public int mDegree;

    public BitmapBean() {
    }

    protected BitmapBean(Parcel in) {
        // Read order must match writeToParcel field for field, or values land in the wrong fields.
        mId = in.readLong();
        mPath = in.readString();
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mDate = in.readLong();
        mType = in.readInt();
        mDegree = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mPath);
        dest.writeParcelable(mUri, flags);
        dest.writeLong(mDate);
        dest.writeInt(mType);
        dest.writeInt(mDegree);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The same picture: same Uri, or same path when there is no Uri. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitmapBean)) {
            return false;
        }
        BitmapBean other = (BitmapBean) o;
        // With a Uri, only the Uris are compared and paths are ignored; without one, the other
        // bean must also lack a Uri and have an equal path.
        return mUri != null ? mUri.equals(other.mUri) : other.mUri == null && mPath != null && mPath.equals(other.mPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal beans share a hash.
        return mUri != null ? mUri.hashCode() : mPath != null ? mPath.hashCode() : 0;
    }

    public static final Creator<BitmapBean> CREATOR = new Creator<BitmapBean>() {
        @Override
        public BitmapBean createFromParcel(Parcel in) {
            return new BitmapBean(in);
        }

        @Override
        public BitmapBean[] newArray(int size) {
            return new BitmapBean[size];
        }
    };
}
