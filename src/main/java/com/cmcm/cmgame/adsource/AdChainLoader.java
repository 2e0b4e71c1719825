/*
 * Builds and runs a chain of ad nodes for one position. start reads the configured AdInfo list
 * from AdChainRegistry and keeps only entries whose source name resolves in AdSourceRegistry. It
 * then creates one AdNode per kept entry through AdNodeFactory, links the nodes in list order and
 * starts the head. pause and release act only on the head; the linked nodes decide what happens
 * further down the chain.
 */
package com.cmcm.cmgame.adsource;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cmcm.cmgame.adsource.config.AdChainRegistry;
import com.cmcm.cmgame.adsource.data.AdChainCallback;
import com.cmcm.cmgame.adsource.data.AdInfo;
import com.cmcm.cmgame.adsource.factory.AdNodeFactory;
import com.cmcm.cmgame.adsource.listener.AdListener;
import com.cmcm.cmgame.adsource.node.AdNode;
import com.cmcm.cmgame.adsource.source.AdSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告链式加载封装
 */
public class AdChainLoader {
    private AdChainCallback callback;
    private AdListener adListener;
    private Activity activity;
    private AdNode head;
    private String positionId;

    public AdChainLoader(@NonNull String positionId, @NonNull Activity activity, @Nullable AdChainCallback callback, @Nullable AdListener adListener) {
        this.activity = activity;
        this.adListener = adListener;
        this.callback = callback;
        this.positionId = positionId;
    }


    /**
     * Rebuilds the chain from the registry on each call before starting it.
     */
    public void start() {
        List<AdInfo> list = AdChainRegistry.getInstance().getChain(positionId);
        buildChain(list);
        startHead();
    }

    private void startHead() {
        if (head != null) {
            head.start();
        }
    }

    public void pause() {
        if (head != null) {
            head.pause();
        }
    }

    /*
     * 构建广告链
     */
    private void buildChain(List<AdInfo> list) {
        // A null or empty list leaves head unchanged, so startHead may start an earlier chain or
        // nothing.
        if (list == null || list.isEmpty()) return;
        List<AdInfo> infos = new ArrayList<>();
        List<AdSource> sources = new ArrayList<>();
        AdInfo info;
        AdSource source;
        // infos and sources grow together so that they share indexes. For example, entries [A,
        // unknown, B] give two nodes linked A→B.
        for (int i = 0; i < list.size(); i++) {
            info = list.get(i);
            source = AdSourceRegistry.getInstance().getSource(info.getSourceName());
            if (source == null) continue;
            sources.add(source);
            infos.add(list.get(i));
        }
        int size = infos.size();
        if (size == 0) return;
        AdNode h = AdNodeFactory.create(activity, infos.get(0), sources.get(0), adListener, callback);
        head = h;
        // h walks forward so that each new node is linked after the previous one.
        for (int i = 1; i < size; i++) {
            AdNode after = AdNodeFactory.create(activity, infos.get(i), sources.get(i), adListener, callback);
            h.link(after);
            h = after;
        }
    }

    /**
     * After release, activity and callback are null, so a later start would hand null to the
     * nodes.
     */
    public void release() {
        if (head != null) {
            head.release();
            head = null;
        }
        this.activity = null;
        this.callback = null;
    }

}
