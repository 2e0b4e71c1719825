package com.evrovan.androidtool.search;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.model.RemoteKeywordDoc;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;

import java.net.URLEncoder;
import java.util.List;

/** Fetches search suggestions for the latest typed text and passes them to the listener. */
public class RemoteKeywordProvider {

    public interface AccountListener {
        void onGetRemoteKeywords(List<String> keywords, List<String> appIds, List<RemoteKeywordDoc.TopApp> topAppList);
    }

    private final AccountListener mListener;
    private String mLatestKeyword;

    public RemoteKeywordProvider(AccountListener listener) {
        mListener = listener;
    }

    public void requestSuggest(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        mLatestKeyword = keyword;
        String url;
        try {
            url = AppConstants.SEARCH_SUGGEST_URL + URLEncoder.encode(keyword, "utf-8");
        } catch (Exception e) {
            return;
        }
        NetworkRequest.get(url, RemoteKeywordDoc.class, new Response.Listener<RemoteKeywordDoc>() {
            @Override
            public void onResponse(RemoteKeywordDoc doc) {
                if (doc == null || mListener == null || !TextUtils.equals(keyword, mLatestKeyword)) {
                    return;
                }
                mListener.onGetRemoteKeywords(doc.keywords, doc.appIds, doc.topApps);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
