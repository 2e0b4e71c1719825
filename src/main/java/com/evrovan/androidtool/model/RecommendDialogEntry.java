package com.evrovan.androidtool.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An app promoted in the launch pop-up. */
public class RecommendDialogEntry extends AppEntry implements Parcelable {

    private static final long serialVersionUID = 1L;

    public int type;

    public String image;

    public String price;

    public int weight;

    public long stime;

    public long etime;

    public RecommendDialogEntry() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendDialogEntry> CREATOR = new Creator<RecommendDialogEntry>() {
        @Override
        public RecommendDialogEntry createFromParcel(Parcel in) {
            return (RecommendDialogEntry) in.readSerializable();
        }

        @Override
        public RecommendDialogEntry[] newArray(int size) {
            return new RecommendDialogEntry[size];
        }
    };
}
