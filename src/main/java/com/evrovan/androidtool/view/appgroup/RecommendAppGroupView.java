/*
 * Concrete horizontal ad row for the "jp_tj_list" key. It uses the recommend item layout, arranges
 * items in a horizontal LinearLayoutManager, and accepts a load only when it has at least four
 * ads. When it accepts a load, it also shows both dividers.
 */
package com.evrovan.androidtool.view.appgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.model.AdWrapper;

import java.util.List;

public class RecommendAppGroupView extends AppGroupAdView {

    public RecommendAppGroupView(@NonNull Context context, String groupTag) {
        super(context, groupTag);
    }

    @Override
    void setupRecycler() {
        // Vertical scrolling is turned off, so the row only scrolls sideways.
        LinearLayoutManager manager = new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    boolean acceptItems(List<AdWrapper> items) {
        if(items==null || items.size()==0) {
            return false;
        }

        // Three ads are rejected and four are accepted.
        if(items.size()<4) {
            return false;
        }

        // The dividers are shown while accepting, before onAdsLoaded fills the list.
        topDivider.setVisibility(VISIBLE);
        bottomDivider.setVisibility(VISIBLE);
        return true;
    }

    @Override
    String getAdKey() {
        // This key also makes AppGroupAdItemView narrow its container on small screens.
        return "jp_tj_list";
    }

    @Override
    int getItemLayoutId() {
        return R.layout.app_group_ad_item_recommend;
    }

}
