package com.evrovan.androidtool.appbinded;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrovan.androidtool.model.AppEntry;

/** An app recommended after another app's download. */
public class BindedRecDataEntity implements Parcelable {

    public String appid;

    public String name;

    public String packagename;

    public String icon;

    public String short_desc;

    public String downloadurl;

    public String size;

    public String version;

    public int versioncode;

    public int weights;

    public String curPage;

    public String prePage;

    public BindedRecDataEntity() {
    }

    protected BindedRecDataEntity(Parcel in) {
        appid = in.readString();
        name = in.readString();
        packagename = in.readString();
        icon = in.readString();
        short_desc = in.readString();
        downloadurl = in.readString();
        size = in.readString();
        version = in.readString();
        versioncode = in.readInt();
        weights = in.readInt();
        curPage = in.readString();
        prePage = in.readString();
    }

    public AppEntry generateAppEntry() {
        AppEntry entry = new AppEntry();
        entry.appid = appid;
        entry.name = name;
        entry.packagename = packagename;
        entry.icon = icon;
        entry.description = short_desc;
        entry.downloadurl = downloadurl;
        entry.size = size;
        entry.version = version;
        entry.versioncode = versioncode;
        entry.curPage = curPage;
        entry.prePage = prePage;
        return entry;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appid);
        dest.writeString(name);
        dest.writeString(packagename);
        dest.writeString(icon);
        dest.writeString(short_desc);
        dest.writeString(downloadurl);
        dest.writeString(size);
        dest.writeString(version);
        dest.writeInt(versioncode);
        dest.writeInt(weights);
        dest.writeString(curPage);
        dest.writeString(prePage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BindedRecDataEntity> CREATOR = new Creator<BindedRecDataEntity>() {
        @Override
        public BindedRecDataEntity createFromParcel(Parcel in) {
            return new BindedRecDataEntity(in);
        }

        @Override
        public BindedRecDataEntity[] newArray(int size) {
            return new BindedRecDataEntity[size];
        }
    };
}
