package com.evrovan.androidtool.search.game.hotword;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the game search's hot word groups once per process. Each listener hears of the groups once,
 * at once when they are already loaded, otherwise when the load succeeds.
 */
public class HotwordManager {

    public interface HotwordLoadListener {
        void onHotwordLoadSuccess();
    }

    private static final String URL = "android/folder/game/hotword.html";

    private static HotwordManager sInstance;

    private List<HotwordData.HotwordGroup> groups;
    private boolean loading;
    private final List<WeakReference<HotwordLoadListener>> listeners = new ArrayList<>();

    public static synchronized HotwordManager getInstance() {
        if (sInstance == null) {
            sInstance = new HotwordManager();
        }
        return sInstance;
    }

    /** The loaded groups, or null before a load has succeeded. */
    public List<HotwordData.HotwordGroup> getGroups() {
        return groups;
    }

    public void addLoadListener(HotwordLoadListener listener) {
        if (listener == null) {
            return;
        }
        if (groups != null) {
            listener.onHotwordLoadSuccess();
            return;
        }
        listeners.add(new WeakReference<>(listener));
        load();
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        NetworkRequest.get(AppConstants.baseUrl + URL, HotwordData.class, new Response.Listener<HotwordData>() {
            @Override
            public void onResponse(HotwordData data) {
                loading = false;
                if (data == null || data.groups == null) {
                    return;
                }
                groups = data.groups;
                List<WeakReference<HotwordLoadListener>> waiting = new ArrayList<>(listeners);
                listeners.clear();
                for (WeakReference<HotwordLoadListener> ref : waiting) {
                    HotwordLoadListener l = ref.get();
                    if (l != null) {
                        l.onHotwordLoadSuccess();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
            }
        });
    }
}
