package com.evrovan.androidtool.fragment.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.fragment.CategoryFragment;
import com.evrovan.androidtool.model.CateGroup;
import com.evrovan.androidtool.model.CateHomeResponse;
import com.evrovan.androidtool.model.CateListResponse;
import com.evrovan.androidtool.model.TagDetailEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the category groups of one category page. The list is null after a failed load.
 */
public class CategoryViewModel extends ViewModel {

    private final MutableLiveData<ArrayList<TagDetailEntry>> categories = new MutableLiveData<ArrayList<TagDetailEntry>>();

    public MutableLiveData<ArrayList<TagDetailEntry>> getCategories() {
        return categories;
    }

    /**
     * CATEGORY_MAIN reads the category home; the app and game pages read the category list of
     * their type.
     */
    public void loadCategories(final int type) {
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                categories.setValue(null);
            }
        };
        if (type == CategoryFragment.CATEGORY_MAIN) {
            NetworkRequest.get(AppConstants.URL_CATEGORY_HOME, CateHomeResponse.class,
                    new Response.Listener<CateHomeResponse>() {
                        @Override
                        public void onResponse(CateHomeResponse response) {
                            categories.setValue(response != null ? listOf(response.cate) : null);
                        }
                    }, onError);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(type));
        NetworkRequest.get(Utils.getHttpGetUrl(AppConstants.URL_CATEGORY_LIST, params), CateListResponse.class,
                new Response.Listener<CateListResponse>() {
                    @Override
                    public void onResponse(CateListResponse response) {
                        categories.setValue(response != null ? listOf(pick(response, type)) : null);
                    }
                }, onError);
    }

    private static CateGroup pick(CateListResponse response, int type) {
        if (response.tagList != null) {
            CateGroup group = type == CategoryFragment.CATEGORY_GAME ? response.tagList.game : response.tagList.app;
            if (group != null && group.list != null) {
                return group;
            }
        }
        return response.appList;
    }

    private static ArrayList<TagDetailEntry> listOf(CateGroup group) {
        return group != null ? group.list : null;
    }
}
