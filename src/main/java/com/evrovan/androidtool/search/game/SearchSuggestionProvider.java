package com.evrovan.androidtool.search.game;

import android.text.TextUtils;

import com.evrovan.androidtool.model.RemoteKeywordDoc;
import com.evrovan.androidtool.search.RemoteKeywordProvider;

import java.util.List;

/**
 * Fetches suggestions for the current query; answers for an earlier query, or after the query was
 * cleared, are dropped.
 */
public class SearchSuggestionProvider implements RemoteKeywordProvider.AccountListener {

    public interface SuggestionListener {
        void onGetRemoteKeywords(List<String> keywords, RemoteKeywordDoc.TopApp topApp);
    }

    private final SuggestionListener listener;
    private final RemoteKeywordProvider remoteProvider;
    private String query;

    public SearchSuggestionProvider(SuggestionListener listener) {
        this.listener = listener;
        this.remoteProvider = new RemoteKeywordProvider(this);
    }

    /** A null or empty query stops any pending suggestions from being shown. */
    public void setQuery(String query) {
        this.query = query;
        if (!TextUtils.isEmpty(query)) {
            remoteProvider.requestSuggest(query);
        }
    }

    @Override
    public void onGetRemoteKeywords(List<String> keywords, List<String> appIds, List<RemoteKeywordDoc.TopApp> topAppList) {
        if (TextUtils.isEmpty(query) || listener == null) {
            return;
        }
        RemoteKeywordDoc.TopApp topApp = topAppList != null && !topAppList.isEmpty() ? topAppList.get(0) : null;
        listener.onGetRemoteKeywords(keywords, topApp);
    }
}
