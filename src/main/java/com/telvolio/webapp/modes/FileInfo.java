/*
 * Parcelable wrapper for a single file URL, so it can travel in an Intent or Bundle.
 */
package com.telvolio.webapp.modes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 要下载的一个文件（DownloadFileExcutorService 的 type 2）
 */
public class FileInfo implements Parcelable {
    private String fileUrl;

    public FileInfo(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Reads exactly the one string writeToParcel writes; the two must stay in the same order if
     * fields are added.
     */
    protected FileInfo(Parcel in) {
        fileUrl = in.readString();
    }

    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The Parcelable contract requires CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
