/*
 * Describes an app that can be downloaded and installed. It is filled by Gson through the empty
 * constructor, by the full constructor, or by parsing a JSON description. generateDescription
 * writes a subset of fields under the json_ keys; parseDescriptionV1 reads back exactly that
 * subset, and parseDescription also reads id, size, version, icon, rank and download count. Every
 * fill path except Gson ends in parsePatch, which copies a stored PatchManager entry's diff size,
 * diff URL and full size over the parsed values. Equality and hashing use only the MD5, package
 * name and version code.
 */
package com.evrovan.androidtool.notification.internal;

import com.google.gson.annotations.SerializedName;
import com.evrovan.androidtool.appmanage.PatchManager;
import com.evrovan.androidtool.model.PatchEntry;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Software implements Downloadable, Installable, Serializable {

    private static final long serialVersionUID = -7427310680249210616L;

    public static final String json_basefile = "basefile";
    public static final String json_md5 = "md5";
    public static final String json_url = "url";
    public static final String json_diffurl = "diffurl";
    public static final String json_offset = "offset";
    public static final String json_subtype = "subtype";

    private static final String json_rank = "rank";
    private static final String json_size = "size";
    private static final String json_diffsize = "diffsize";
    private static final String json_version = "version";
    private static final String json_versioncode = "versioncode";
    private static final String json_id = "id";
    private static final String json_pkgname = "pkgname";
    private static final String json_iconurl = "iconurl";
    private static final String json_downloadcount = "downloadcount";

    public int sosoId;
    public int app_id;
    public int downloadStatus;
    public long mTimeStamp;
    public boolean showHotTag = true;
    /**
     * Gson fills this from appid, and getId widens it to long.
     */
    @SerializedName("appid")
    public int mId;
    public String mSort;
    @SerializedName("name")
    public String mName;
    @SerializedName("brief")
    public String mIntroduce;
    @SerializedName("downloadCount")
    public int mDownloadCount;
    public String mRecommendTime = "";
    @SerializedName("icon")
    public String mIconurl;
    @SerializedName("packagename")
    public String mPackagename;

    public int mState;
    public float mRank;
    @SerializedName("appmd5")
    public String mMD5;
    /**
     * Full package URL, written to descriptions under url. The full constructor copies
     * mDownloadurl here, but parsing a description overwrites only this field and not
     * mDownloadurl, which is what getUrl returns.
     */
    public String mFullurl;
    /**
     * Holds the size exactly as the server sends it under size and is returned by getAppSize. The
     * numeric mSize is separate, and parchPatch overwrites it.
     */
    @SerializedName("size")
    public String mStrSize;
    public double mSize;

    @SerializedName("downloadurl")
    public String mDownloadurl;

    public double mDiffSize;
    public String mDiffUrl;
    /**
     * parchPatch sets this to the absolute difference between mSize and mDiffSize, and it is
     * written to descriptions under offset.
     */
    public double mOffset;
    @SerializedName("version")
    public String mVersionname;
    @SerializedName("versioncode")
    public int mVersioncode;
    public String percent = "90";

    public String mBaseFile;
    @SerializedName("description")
    public String mDisc;
    @SerializedName("tags")
    public String[] tagIdStrings;
    /**
     * Numeric tag ids searched by hasTag; when the array is null, no tag matches.
     */
    public long[] tagIds;


    /**
     *   Empty initialize for gson use
     */
    public Software() {
    }


    /**
     * mFullurl starts as the download URL. parsePatch runs last because it needs the package name
     * and version code already set.
     */
    public Software(int id, String sort, String name, float rank, double size, String downloadurl,
                    String iconurl, String packagename, String version, int state, String strsize,
                    int downloadCount, String introduce, int versioncode, String md5) {
        mId = id;
        mSort = sort;
        mName = name;
        mRank = rank;
        mSize = size;
        mDownloadurl = downloadurl;
        mIconurl = iconurl;
        mPackagename = packagename;
        mVersionname = version;
        mState = state;
        mStrSize = strsize;
        mDownloadCount = downloadCount;
        mIntroduce = introduce;
        mVersioncode = versioncode;
        mMD5 = md5;

        mFullurl = mDownloadurl;
        parsePatch();
    }

    public void parsePatch() {
        parchPatch(PatchManager.getInstance().getPatch(mPackagename));
    }

    /**
     * Applies a patch entry only when its version code is at least this app's. For example, an
     * entry with code 12 applies to version 12 or 10 but not to 13.
     */
    public void parchPatch(PatchEntry e) {
        if (e == null) {
            return;
        }
        // a patch older than this version does not apply
        if (e.versioncode < mVersioncode) {
            return;
        }

        // The full size also comes from the entry, so mSize takes the entry's size even when the
        // offset is not recomputed.
        mDiffSize = e.filesize;
        mDiffUrl = e.diff_filepath;
        mSize = e.size;
        // Example: size 10,000,000 and diff 3,000,000 give an offset of 7,000,000. If either value
        // is 0 or less, mOffset keeps its earlier value.
        if (mDiffSize > 0 && mSize > 0)
            mOffset = Math.abs(mSize - mDiffSize);
    }


    @Override
    public String getKey() {
        // The key is the package name with the version code appended, so com.a.b and 12 give
        // com.a.b12, and a null name gives null12.
        return mPackagename + String.valueOf(mVersioncode);
    }

    @Override
    public String getUrl() {
        return mDownloadurl;
    }

    @Override
    public String generateDescription() {
        // Null fields are left out, since JSONObject.put with a null value removes the key. A NaN
        // or infinite double makes put throw, and the method then returns null.
        JSONObject jo = new JSONObject();
        try {
            jo.put(json_pkgname, mPackagename);
            jo.put(json_versioncode, mVersioncode);
            jo.put(json_diffsize, mDiffSize);
            jo.put(json_diffurl, mDiffUrl);
            jo.put(json_offset, mOffset);
            jo.put(json_basefile, mBaseFile);
            jo.put(json_url, mFullurl);
            jo.put(json_md5, mMD5);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jo.toString();
    }

    @Override
    public void parseDescription(String s) {
        try {
            // Missing keys give defaults instead of errors: optInt gives 0, optString an empty
            // string, and optDouble NaN. Only malformed JSON throws here, before any field is
            // assigned, so the fields keep their old values.
            JSONObject jo = new JSONObject(s);
            mId = jo.optInt(json_id);
            mStrSize = jo.optString(json_size);
            mVersionname = jo.optString(json_version);
            mIconurl = jo.optString(json_iconurl);
            mPackagename = jo.optString(json_pkgname);
            mRank = (float) jo.optDouble(json_rank);
            mDownloadCount = jo.optInt(json_downloadcount);

            mVersioncode = jo.optInt(json_versioncode);
            mDiffSize = jo.optDouble(json_diffsize);
            mDiffUrl = jo.optString(json_diffurl);
            mOffset = jo.optDouble(json_offset);
            mBaseFile = jo.optString(json_basefile);
            mFullurl = jo.optString(json_url);
            mMD5 = jo.optString(json_md5);
            // Runs after the values above are read, so a stored patch for this package overrides
            // the parsed diff size and diff URL.
            parsePatch();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String getPackageName() {
        return mPackagename;
    }

    @Override
    public String getHintName() {
        return mName;
    }

    @Override
    public String getSignMd5() {
        return mMD5;
    }

    @Override
    public int getVersionCode() {
        return mVersioncode;
    }

    @Override
    public String getVersionName() {
        return mVersionname;
    }

    @Override
    public String getTypeString() {
        return "application/vnd.android.package-archive";
    }


    @Override
    public long getOffset() {
        return 0;
    }

    @Override
    public String getAppSize() {
        return mStrSize;
    }

    @Override
    public float getAppRank() {
        return mRank;
    }

    @Override
    public int getAppDownloadCount() {
        return mDownloadCount;
    }

    @Override
    public String getAppIconUrl() {
        return mIconurl;
    }

    @Override
    public int getSubType() {
        return 0;
    }

    /**
     * Reads exactly the keys generateDescription writes, so name, id, size, icon and rank keep
     * their current values.
     */
    @Override
    public void parseDescriptionV1(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            mPackagename = jo.optString(json_pkgname);
            mVersioncode = jo.optInt(json_versioncode);
            mDiffSize = jo.optDouble(json_diffsize);
            mDiffUrl = jo.optString(json_diffurl);
            mOffset = jo.optDouble(json_offset);

            mBaseFile = jo.optString(json_basefile);

            mFullurl = jo.optString(json_url);
            mMD5 = jo.optString(json_md5);

            parsePatch();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getTagImgId() {
        return -1;
    }

    public int getTagImgIdWithPromote() {
        return -1;
    }

    /**
     * True only if tagIds holds TAG_PICK; hasTag repeats this null check.
     */
    public boolean isPick() {
        if (tagIds != null) {
            return hasTag(TAG_PICK);
        }
        return false;
    }


    public static final int TAG_HOT = 1088;
    public static final int TAG_FIRST = 1089;
    public static final int TAG_PICK = 1155;
    public static final int TAG_PROMOTE = 1156;


    /**
     * Scans tagIds in order, widening the int tag to long for each comparison.
     */
    private boolean hasTag(int tag) {
        if (tagIds != null) {
            for (long id : tagIds) {
                if (id == tag) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Built from the same three fields that equals compares, so equal objects get equal hashes; a
     * null field counts as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mMD5 == null) ? 0 : mMD5.hashCode());
        result = prime *
                result +
                ((mPackagename == null) ? 0 : mPackagename.hashCode());
        result = prime * result + mVersioncode;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Software other = (Software) obj;
        if (mMD5 == null) {
            if (other.mMD5 != null) {
                return false;
            }
        } else if (!mMD5.equals(other.mMD5)) {
            return false;
        }
        if (mPackagename == null) {
            if (other.mPackagename != null) {
                return false;
            }
        } else if (!mPackagename.equals(other.mPackagename)) {
            return false;
        }
        if (mVersioncode != other.mVersioncode) {
            return false;
        }
        return true;
    }

}
