/*
 * Carries an OAuth error's type, description and state, and crosses Binder by writing and reading
 * the three strings in one fixed order.
 */
package cn.dradaria.oauthsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class OAuthError implements Parcelable {
    /**
     * Must read type, description and state in exactly the order writeToParcel writes them, or the
     * fields land in the wrong slots.
     */
    public static final Parcelable.Creator<OAuthError> CREATOR = new Parcelable.Creator<OAuthError>() {
        @Override
        public OAuthError createFromParcel(Parcel parcel) {
            String errorType = parcel.readString();
            String errorDescription = parcel.readString();
            String state = parcel.readString();
            return new OAuthError(errorType, errorDescription, state);
        }

        @Override
        public OAuthError[] newArray(int size) {
            return new OAuthError[size];
        }
    };
    private String mErrorType;
    private String mErrorDescription;
    private String mState;
    
    /**
     * The shorter constructors chain down, filling a missing description or state with an empty
     * string rather than null.
     */
    public OAuthError(String errorType) {
        this(errorType, "");
    }

    public OAuthError(String errorType, String errorDescription) {
        this(errorType, errorDescription, "");
    }

    public OAuthError(String errorType, String errorDescription, String state) {
        this.mErrorType = errorType;
        this.mErrorDescription = errorDescription;
        this.mState = state;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public String getState() {
        return mState;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mErrorType);
        parcel.writeString(mErrorDescription);
        parcel.writeString(mState);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }
}
