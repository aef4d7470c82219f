// Stand-in for EasyPhotos' com.huantansheng.easyphotos.models.album.entity.Photo (not served): one
// picked image or video.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the uri, path, type and size are kept and parcelled. The library's Photo carries more, such
 * as the name, width, height and duration.
 */
public class Photo implements Parcelable {
    public Uri uri;
    public String path;
    /** MIME type, e.g. "image/jpeg" or "video/mp4". */
    public String type;
    /** File size in bytes. */
    public long size;

    public Photo(Uri uri, String path, String type, long size) {
        this.uri = uri;
        this.path = path;
        this.type = type;
        this.size = size;
    }

    protected Photo(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        type = in.readString();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(type);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
