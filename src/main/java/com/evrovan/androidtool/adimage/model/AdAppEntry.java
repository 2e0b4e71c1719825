/*
 * Gson-mapped model of one ad entry from the server, with nested types for splash timing and
 * images. Text getters URL-decode the raw fields through getURLdecodeStr. The getAppEntry methods
 * copy the entry into an AppEntry, taking package, icon and size from appInfo when it is present.
 */
package com.evrovan.androidtool.adimage.model;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evrovan.androidtool.interfaces.NonProguard;
import com.evrovan.androidtool.model.AppEntry;

import java.net.URLDecoder;
import java.util.List;

public class AdAppEntry implements NonProguard {
    public static class AdSplashInfo implements NonProguard {
        @SerializedName("startTime")
        public long startTime;
        @SerializedName("endTime")
        public long endTime;
        @SerializedName("type")
        public int type;
        @SerializedName("interval")
        public int interval;
        //每天最大展示次数
        @SerializedName("maxPerDay")
        public int maxPerDay;
        //展示时长
        @SerializedName("countdown")
        public int countdown;
    }

    public static class AdImage implements NonProguard {
        @SerializedName("url")
        public String url;
        @SerializedName("width")
        public float width;
        @SerializedName("height")
        public float height;
        @SerializedName("desc")
        public String desc;
    }


    @SerializedName("adSource")
    public int adSource;
    @SerializedName("nativeAdType")
    public int nativeAdType;
    @SerializedName("adType")
    public int adType;
    @SerializedName("creativeId")
    public long creativeId;
    @SerializedName("id")
    public int id;

    //ad图标
    @SerializedName("adIcon")
    public String adIcon;

    @SerializedName("matterIcon")
    public String matterIcon;

    @SerializedName("source")
    public String source;

    //描述
    @SerializedName("summary")
    public String summary;

    //1代表下载类 0非下载
    @SerializedName("downloadAd")
    public int downloadAd;

    @SerializedName("title")
    public String title;

    //跳转页面
    @SerializedName("link")
    public String link;
    //点击汇报链接
    @SerializedName("clickTrackUrls")
    public List<String> clickTrackUrls;

    //广告展示汇报链接
    @SerializedName("impTrackUrls")
    public List<String> impTrackUrls;

    @SerializedName("appInfo")
    public AdAppInfo appInfo;

    @SerializedName("splashInfo")
    public AdSplashInfo splashInfo;

    @SerializedName("imgs")
    public List<AdImage> imgs;

    @SerializedName("video")
    public AdVideo video;

    //广告宽
    @SerializedName("adWidth")
    public int adWidth;
    //广告高
    @SerializedName("adHeight")
    public int adHeight;

    @SerializedName("price")
    public float price;

    @SerializedName("primaryImage")
    public String primaryImage;

    /**
     * The title, summary and link getters all return decoded text, while the public fields keep
     * the raw encoded strings.
     */
    public String getTitle() {
        return getURLdecodeStr(title);
    }

    public String getSummary() {
        return getURLdecodeStr(summary);
    }

    public String getLink() {
        return getURLdecodeStr(link);
    }


    /**
     * Escapes characters that URLDecoder would mangle before decoding. For "50%+off%20now", the
     * lone % becomes %25 and + becomes %2B, which gives "50%25%2Boff%20now" and decodes to
     * "50%+off now". A null input throws inside the try and comes back as null. If an exception is
     * thrown after the replacements, the partly escaped string is returned.
     */
    public String getURLdecodeStr(String s) {
        try {
            String WELL_URL = "%(?![0-9a-fA-F]{2})";
            s = s.replaceAll(WELL_URL, "%25");  //替换 % 为 %25  ，做URLDecode的时候 % 问题；
            s = s.replaceAll("\\+", "%2B");//替换 + 为 URL编码， 做URLDecode的时候  + 丢失问题；
            return URLDecoder.decode(s, "utf-8");
        } catch (Exception e) {
        }
        return s;
    }

    public boolean isDownloadAd() {
        return downloadAd == 1;
    }

    /**
     * The name comes from the decoded title, but downloadurl takes the raw link field. appid is
     * creativeId in decimal, and versioncode is always 1.
     */
    public AppEntry getAppEntry() {
        AppEntry ae = new AppEntry();
        ae.appid = creativeId + "";
        ae.description = getSummary();
        ae.downloadurl = link;
        ae.name = getTitle();
        if (appInfo != null) {
            ae.packagename = appInfo.pkgName;
            ae.icon = appInfo.icon;
            ae.size = appInfo.size + "";
        }
        ae.versioncode = 1;
        return ae;
    }

    /**
     * Unlike the instance method, this leaves the name empty. curPage is only assigned when it is
     * non-empty, so AppEntry's own default stays otherwise.
     */
    public static AppEntry getAppEntry(AdAppEntry adAppEntry, String curPage) {
        AppEntry ae = new AppEntry();
        ae.appid = adAppEntry.creativeId + "";
        ae.description = adAppEntry.getSummary();
        ae.downloadurl = adAppEntry.link;
        ae.name = "";
        if (adAppEntry.appInfo != null) {
            ae.packagename = adAppEntry.appInfo.pkgName;
            ae.icon = adAppEntry.appInfo.icon;
            ae.size = adAppEntry.appInfo.size + "";
        }
        ae.versioncode = 1;
        if (!TextUtils.isEmpty(curPage)) {
            ae.curPage = curPage;
        }
        return ae;
    }


    public static AppEntry getAppEntry(AdAppEntry adAppEntry) {
        return getAppEntry(adAppEntry, "");
    }

    /**
     * Returns null when the entry has no appInfo.
     */
    public Intent getAppDeepLinkIntent() {
        if (appInfo != null) {
            return appInfo.getDeepLinkIntent();
        }
        return null;
    }

}
