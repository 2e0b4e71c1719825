package cn.dradaria.accountsdk.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Third-party accounts bound to the system account: account type to the bound nickname. */
public class ThirdAccountBindInfo implements Parcelable {

    private final Bundle mBindings = new Bundle();

    public ThirdAccountBindInfo() {
    }

    private ThirdAccountBindInfo(Parcel in) {
        mBindings.readFromParcel(in);
    }

    public void putBinding(int type, String nickname) {
        mBindings.putString(String.valueOf(type), nickname);
    }

    public boolean isBound(int type) {
        return mBindings.containsKey(String.valueOf(type));
    }

    public String getNickname(int type) {
        return mBindings.getString(String.valueOf(type));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mBindings.writeToParcel(dest, flags);
    }

    public static final Creator<ThirdAccountBindInfo> CREATOR = new Creator<ThirdAccountBindInfo>() {

        @Override
        public ThirdAccountBindInfo createFromParcel(Parcel in) {
            return new ThirdAccountBindInfo(in);
        }

        @Override
        public ThirdAccountBindInfo[] newArray(int size) {
            return new ThirdAccountBindInfo[size];
        }
    };
}
