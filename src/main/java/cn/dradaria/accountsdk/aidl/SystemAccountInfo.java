/*
 * Parcelable holder for one account's details: nine string fields plus a Bundle of extra key/value
 * entries, from which a head image bitmap can also be read. Fields are set through the
 * constructors or the two setters, and extra entries through put and putParcelable. writeToParcel
 * writes the Bundle and then the strings in a fixed order, and CREATOR rebuilds an instance
 * through the private Parcel constructor, which reads them back in that same order.
 */
package cn.dradaria.accountsdk.aidl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SystemAccountInfo implements Parcelable {
    /**
     * Holds entries beyond the fixed fields, including the head image under KEY_HEAD_IMG; it is
     * written whole into the parcel, so anything put here crosses the process boundary.
     */
    private final Bundle mKeyValueBundle = new Bundle();

    private static final String KEY_HEAD_IMG = "key_nubia_account_head_image";

    public static final String KEY_MY_CLOUD_SPACE = "key_my_cloud_space";

    /**
     * The string fields start as empty strings, but the nine-argument constructor and
     * readFromParcel can leave them null when given or sent null.
     */
    private String mTokenId = "";
    private String mUserName = "";
    private String mTokenKey = "";
    private String mNickName = "";
    private String mMobile = "";
    private String mEmail = "";
    private String mVipStatus = "";
    private String mRealName = "";
    private String mIDCard = "";

    /**
     * Not written to the parcel itself; getHeadImage fills it lazily from the Bundle.
     */
    private Bitmap mHeadImage;

    private SystemAccountInfo(Parcel in) {
        readFromParcel(in);
    }

    public SystemAccountInfo() {
        super();
    }

    public SystemAccountInfo(String tokenId) {
        mTokenId = tokenId;
    }

    public SystemAccountInfo(String tokenId, String username, String tokenKey,
            String nickname, String phone, String email, String vipStatus, String realName, String IDCard) {
        this.mTokenId = tokenId;
        this.mUserName = username;
        this.mTokenKey = tokenKey;
        this.mNickName = nickname;
        this.mMobile = phone;
        this.mEmail = email;
        this.mVipStatus = vipStatus;
        this.mRealName = realName;
        this.mIDCard = IDCard;
    }

    public String getTokenId() {
        return mTokenId;
    }

    public String getTokenKey() {
        return mTokenKey;
    }

    public String getUsername() {
        return mUserName;
    }

    public String getNickname() {
        return mNickName;
    }

    public Bitmap getHeadImage() {
        // Reads the Bundle only while nothing is cached, so once an image is cached a later
        // putParcelable under the same key is not reflected; if the key is absent this returns
        // null.
        if (null == mHeadImage
                && mKeyValueBundle.containsKey(KEY_HEAD_IMG)) {
            mHeadImage = mKeyValueBundle.getParcelable(KEY_HEAD_IMG);
        }
        return mHeadImage;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getVipStatus() {
        return mVipStatus;
    }

    public String getRealName() {
        return mRealName;
    }

    public void setRealName(String mRealName) {
        this.mRealName = mRealName;
    }

    public String getIDCard() {
        return mIDCard;
    }

    public void setIDCard(String mIDCard) {
        this.mIDCard = mIDCard;
    }

    public void put(String key, String value) {
        mKeyValueBundle.putString(key, value);
    }

    public void putParcelable(String key, Parcelable value) {
        mKeyValueBundle.putParcelable(key, value);
    }

    public String getString(String key) {
        return mKeyValueBundle.getString(key);
    }

    private void readFromParcel(Parcel src) {
        // Must mirror writeToParcel exactly, with the Bundle first and then the nine strings in
        // the same order; swapping two reads would put values into the wrong fields.
        mKeyValueBundle.readFromParcel(src);
        mTokenId = src.readString();
        mUserName = src.readString();
        mTokenKey = src.readString();
        mNickName = src.readString();
        mMobile = src.readString();
        mEmail = src.readString();
        mVipStatus = src.readString();
        mRealName = src.readString();
        mIDCard = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout that readFromParcel depends on; a new field has to be
        // written and read at the same position in both methods.
        mKeyValueBundle.writeToParcel(dest, flags);
        dest.writeString(mTokenId);
        dest.writeString(mUserName);
        dest.writeString(mTokenKey);
        dest.writeString(mNickName);
        dest.writeString(mMobile);
        dest.writeString(mEmail);
        dest.writeString(mVipStatus);
        dest.writeString(mRealName);
        dest.writeString(mIDCard);
    }

    public static final Creator<SystemAccountInfo> CREATOR = new Creator<SystemAccountInfo>() {

        @Override
        public SystemAccountInfo createFromParcel(Parcel in) {
            // Goes through the helper below, which calls the private Parcel constructor.
            return createSystemAccountInfo(in);
        }

        @Override
        public SystemAccountInfo[] newArray(int size) {
            return newSystemAccountInfoArray(size);
        }

        public SystemAccountInfo createSystemAccountInfo(Parcel in) {
            return new SystemAccountInfo(in);
        }

        public SystemAccountInfo[] newSystemAccountInfoArray(int size) {
            return new SystemAccountInfo[size];
        }
    };
    @Override
    public String toString() {
        // Includes every field, the Bundle contents and the cached bitmap.
        return "SystemAccountInfo [mKeyValueBundle=" + mKeyValueBundle
                + ", mTokenId=" + mTokenId + ", mUserName=" + mUserName
                + ", mTokenKey=" + mTokenKey + ", mNickName=" + mNickName
                + ", mMobile=" + mMobile + ", mEmail=" + mEmail
                + ", mVipStatus=" + mVipStatus + ", mRealName=" + mRealName
                + ", mIDCard=" + mIDCard + ", mHeadImage=" + mHeadImage  + "]";
    }
}
