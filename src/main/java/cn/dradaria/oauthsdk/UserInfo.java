/*
 * Mutable holder for a user's open id, nickname, avatar, email and mobile, filled through setters
 * and passed across processes as a Parcelable.
 */
package cn.dradaria.oauthsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {

    private String mOpenid;
    private String mNikeName;
    private String mAvatar;
    private String mEmail;
    private String mMobile;

    public UserInfo(){}

    /**
     * Reads the five strings in exactly the order writeToParcel writes them. The two must change
     * together, or fields shift into one another.
     */
    public UserInfo(Parcel parcel){
        mOpenid = parcel.readString();
        mNikeName = parcel.readString();
        mAvatar = parcel.readString();
        mEmail = parcel.readString();
        mMobile = parcel.readString();
    }

    /**
     * flags is ignored; a null field is written as a null string and read back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOpenid);
        dest.writeString(mNikeName);
        dest.writeString(mAvatar);
        dest.writeString(mEmail);
        dest.writeString(mMobile);

    }

    public String getOpenid(){
        return mOpenid;
    }

    public String getNickName(){
        return mNikeName;
    }

    public String getAvatar(){
        return mAvatar;
    }

    /**
     * UserManagerProxy's public-info lookup sets only open id, nickname and avatar, so email and
     * mobile stay null there.
     */
    public void setOpenId(String openId){
        mOpenid = openId;
    }

    public void setNickName(String nickName){
        mNikeName = nickName;
    }

    public void setAvatar(String avatar){
        mAvatar = avatar;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

        public UserInfo createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        public UserInfo[] newArray(int size) {
            return newUserInfoArray(size);
        }

        public UserInfo readFromParcel(Parcel parcel) {
            return new UserInfo(parcel);
        }

        public UserInfo[] newUserInfoArray(int size) {
            return new UserInfo[size];
        }
    };

}
