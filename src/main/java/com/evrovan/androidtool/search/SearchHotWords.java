package com.evrovan.androidtool.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.HotwordListEntity.HotwordItem;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Search hot words, loaded daily and stored; gives per-tab rotating hints and the search page's word batches. */
public class SearchHotWords {

    private static final String KEY_JSON = "search_hot_words_json";
    private static final String KEY_TIME = "search_hot_words_time";
    private static final long MAX_AGE = 24 * 60 * 60 * 1000L;
    private static final int BATCH = 6;
    private static final int TAB_GAME = 0;
    private static final int TAB_APP = 12;

    public interface HotwordListener {
        void onHotwordLoadSuccess();
    }

    /** The server answer: four lists of hot words. */
    static class HotwordsDoc {
        List<HotwordItem> hot;
        List<HotwordItem> wall;
        List<HotwordItem> app;
        List<HotwordItem> game;
    }

    private static SearchHotWords sInstance;

    private HotwordsDoc mDoc;
    private int mBatch;
    private int mRotation;
    private boolean mLoading;
    private HotwordListener mListener;
    private final Map<Integer, String> mCurrentWords = new HashMap<Integer, String>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized SearchHotWords getInstance() {
        if (sInstance == null) {
            sInstance = new SearchHotWords();
            sInstance.loadStored();
        }
        return sInstance;
    }

    /** The listener hears once the words are there; at once if they already are. */
    public void setListener(HotwordListener listener) {
        mListener = listener;
        if (listener != null && mDoc != null) {
            listener.onHotwordLoadSuccess();
        }
        requestIfStale();
    }

    /** Moves the lists on to the next batch when change is true, and reloads stale words. */
    public synchronized void refresh(boolean change) {
        if (change) {
            mBatch++;
        }
        requestIfStale();
    }

    /** The hint passed to the search page: the word the tab is showing now. */
    public synchronized String getHint(int tabIndex) {
        String word = mCurrentWords.get(tabIndex);
        return word != null ? word : getSearchingWord(tabIndex);
    }

    /** The next word for the tab's "someone is searching" line. */
    public synchronized String getSearchingWord(int tabIndex) {
        List<HotwordItem> words = wordsForTab(tabIndex);
        String word = "";
        if (words != null && !words.isEmpty()) {
            HotwordItem item = words.get(mRotation++ % words.size());
            word = item == null ? "" : nameOf(item);
        }
        mCurrentWords.put(tabIndex, word);
        return word;
    }

    public String getHotWord(int tabIndex) {
        return getSearchingWord(tabIndex);
    }

    public synchronized List<HotwordItem> getHotWords() {
        return batchOf(mDoc == null ? null : mDoc.hot);
    }

    public synchronized List<HotwordItem> getWallWords() {
        return batchOf(mDoc == null ? null : mDoc.wall);
    }

    public synchronized List<HotwordItem> getAppWords() {
        return batchOf(mDoc == null ? null : mDoc.app);
    }

    public synchronized List<HotwordItem> getGameWords() {
        return batchOf(mDoc == null ? null : mDoc.game);
    }

    private List<HotwordItem> wordsForTab(int tabIndex) {
        if (mDoc == null) {
            return null;
        }
        List<HotwordItem> words = tabIndex == TAB_GAME ? mDoc.game : tabIndex == TAB_APP ? mDoc.app : mDoc.hot;
        return words == null || words.isEmpty() ? mDoc.hot : words;
    }

    /** Rotates the list so each batch starts BATCH items further on. */
    private List<HotwordItem> batchOf(List<HotwordItem> words) {
        if (words == null || words.isEmpty()) {
            return words;
        }
        int start = (mBatch * BATCH) % words.size();
        List<HotwordItem> result = new ArrayList<HotwordItem>(words.size());
        result.addAll(words.subList(start, words.size()));
        result.addAll(words.subList(0, start));
        return result;
    }

    /** The item's word, or the name of the app it stands for. */
    private static String nameOf(HotwordItem item) {
        if (!TextUtils.isEmpty(item.word)) {
            return item.word;
        }
        AppEntry app = item.getAppEntry();
        return app == null || app.name == null ? "" : app.name;
    }

    private synchronized void loadStored() {
        Context context = MobileTools.getInstance();
        if (context == null) {
            return;
        }
        String json = PreferenceUtil.getString(context, KEY_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                mDoc = new Gson().fromJson(json, HotwordsDoc.class);
            } catch (Exception e) {
                mDoc = null;
            }
        }
    }

    private synchronized void requestIfStale() {
        final Context context = MobileTools.getInstance();
        if (context == null || mLoading) {
            return;
        }
        long last = PreferenceUtil.getLong(context, KEY_TIME, 0);
        if (mDoc != null && System.currentTimeMillis() - last < MAX_AGE) {
            return;
        }
        mLoading = true;
        try {
            NetworkRequest.get(AppConstants.SEARCH_HOT_WORDS_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    HotwordsDoc doc = null;
                    try {
                        doc = new Gson().fromJson(json, HotwordsDoc.class);
                    } catch (Exception e) {
                    }
                    synchronized (SearchHotWords.this) {
                        mLoading = false;
                        if (doc == null) {
                            return;
                        }
                        mDoc = doc;
                        mBatch = 0;
                        PreferenceUtil.putString(context, KEY_JSON, json);
                        PreferenceUtil.putLong(context, KEY_TIME, System.currentTimeMillis());
                    }
                    notifyLoaded();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    synchronized (SearchHotWords.this) {
                        mLoading = false;
                    }
                }
            });
        } catch (Exception e) {
            mLoading = false;
        }
    }

    private void notifyLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onHotwordLoadSuccess();
                }
            }
        });
    }
}
