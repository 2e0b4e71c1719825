/*
 * Abstract container for one ad group. It inflates a fixed layout holding the ad container,
 * recycler, logo and dividers, creates the adapter and an AppGroupAdLoader, and leaves the ad key,
 * item layout, recycler setup and acceptance rule to subclasses. loadAds requests ads with
 * getAdKey, then sets up the recycler. When onAdsLoaded receives items the subclass accepts, it
 * copies them into its own list, gives that list to the adapter, shows the logo if the first ad is
 * type 0, and makes the parent visible.
 */
package com.evrovan.androidtool.view.appgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.ad.AppGroupAdLoader;
import com.evrovan.androidtool.model.AdWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class AppGroupAdView extends FrameLayout implements AppGroupAdLoader.AdListener {

    NativeAdContainer adContainer;
    RecyclerView recyclerView;
    ImageView logoView;
    AppGroupAdLoader adLoader;
    AppGroupAdAdapter adapter;
    View topDivider;
    View bottomDivider;
    /**
     * The adapter holds this same list after a load. It is cleared and refilled in place and never
     * replaced.
     */
    List<AdWrapper> items=new ArrayList<>();

    String groupTag;

    public AppGroupAdView(@NonNull Context context, String groupTag) {
        super(context);
        this.groupTag = groupTag;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_app_group_ad, this);
        adContainer = (NativeAdContainer) findViewById(R.id.native_ad_container);
        recyclerView = (RecyclerView) findViewById(R.id.rv_app_group);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        topDivider=findViewById(R.id.divider1);
        bottomDivider=findViewById(R.id.divider2);
        // This runs inside the superclass constructor, before subclass fields are set, so
        // getItemLayoutId must not depend on them.
        adapter = new AppGroupAdAdapter(getContext(), adContainer, getItemLayoutId());
        adLoader = new AppGroupAdLoader(getContext(), this);
    }

    public void loadAds() {
        if (adLoader == null) {
            return;
        }
        // setupRecycler runs right after the request is made, so it must not rely on items having
        // arrived.
        adLoader.loadAds(getAdKey());// 开始加载广告
        setupRecycler();
    }

    @Override
    public void onAdsLoaded(List<AdWrapper> items) {
        // A rejected load leaves the previous items, logo and visibility as they were.
        if(!acceptItems(items)) {
            return;
        }

        this.items.clear();
        this.items.addAll(items);
        adapter.setItems(this.items);
        ViewGroup parent = (ViewGroup)getParent();
        // acceptItems must reject empty lists, since get(0) is read here.
        AdWrapper firstAd=this.items.get(0);
        // 展示广告logo
        if(firstAd.type==0) {
            logoView.setImageBitmap(firstAd.ttAd.getAdLogo());
            logoView.setVisibility(VISIBLE);
        }
        if(parent!=null) {
            parent.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置布局管理器
     */
    abstract void setupRecycler();

    /**
     * 是否可以处理广告数据
     */
    abstract boolean acceptItems(List<AdWrapper> items);

    /**
     * 获取广告标识
     * @return 广告标识
     */
    abstract String getAdKey();

    /**
     * 当前列表项布局id
     */
    abstract int getItemLayoutId();

}
