/*
 * Carries one app's update details (version code, package name, diff size, percent and app id).
 * Gson turns it into JSON under the short key on each field, and Android Parcels carry it between
 * components through CREATOR.
 */
package com.evrovan.androidtool.notification.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RecentUpdateApp implements Parcelable{
    @SerializedName("vc")
    public int version_code;
    @SerializedName("pname")
    public String packageName;
    @SerializedName("diffsize")
    public long diffsize;
    @SerializedName("percent")
    public String percent;
    @SerializedName("aid")
    public String appId;

    public RecentUpdateApp(int version_code, String packageName,
                           String diffsize, String percent, String appId) {
        this.version_code = version_code;
        this.packageName = packageName;
        // Long.valueOf throws on a null or non-numeric string. The exception is swallowed, so
        // diffsize then stays 0.
        try {
            this.diffsize = Long.valueOf(diffsize);
        } catch (Exception e) {

        }
        this.percent = percent;
        this.appId = appId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing only one of the two
     * orders would mix up the values.
     */
    protected RecentUpdateApp(Parcel in) {
        version_code = in.readInt();
        packageName = in.readString();
        diffsize = in.readLong();
        percent = in.readString();
        appId = in.readString();
    }

    /**
     * A new Gson runs on each call, and output keys are the SerializedName values, for example vc
     * and pname.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version_code);
        dest.writeString(packageName);
        dest.writeLong(diffsize);
        dest.writeString(percent);
        dest.writeString(appId);
    }

    public static final Creator<RecentUpdateApp> CREATOR = new Creator<RecentUpdateApp>() {
        @Override
        public RecentUpdateApp createFromParcel(Parcel in) {
            return new RecentUpdateApp(in);
        }

        @Override
        public RecentUpdateApp[] newArray(int size) {
            return new RecentUpdateApp[size];
        }
    };
}
