package com.evrovan.androidtool.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** Search suggestions: keywords with their app ids, and the apps to show on top. */
public class RemoteKeywordDoc {

    public List<String> keywords;

    public List<String> appIds;

    public List<TopApp> topApps;

    public static class TopApp implements Parcelable {

        public String appid;

        public String name;

        public String packagename;

        public String icon;

        public String downloadurl;

        public String size;

        public String version;

        public int versioncode;

        public TopApp() {
        }

        protected TopApp(Parcel in) {
            appid = in.readString();
            name = in.readString();
            packagename = in.readString();
            icon = in.readString();
            downloadurl = in.readString();
            size = in.readString();
            version = in.readString();
            versioncode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appid);
            dest.writeString(name);
            dest.writeString(packagename);
            dest.writeString(icon);
            dest.writeString(downloadurl);
            dest.writeString(size);
            dest.writeString(version);
            dest.writeInt(versioncode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TopApp> CREATOR = new Creator<TopApp>() {
            @Override
            public TopApp createFromParcel(Parcel in) {
                return new TopApp(in);
            }

            @Override
            public TopApp[] newArray(int size) {
                return new TopApp[size];
            }
        };
    }
}
