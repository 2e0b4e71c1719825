/*
 * A lazily created singleton that maps source names to AdSource instances; AdChainLoader uses it
 * to resolve chain entries. Two built-in sources are registered at construction. A third is added
 * by reflection, but only when GameDataConfig supplies a non-empty app id and the class loads.
 */
package com.cmcm.cmgame.adsource;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cmcm.cmgame.GameConfig;
import com.cmcm.cmgame.adsource.source.AdSource;
import com.cmcm.cmgame.adsource.source.EmptySource;
import com.cmcm.cmgame.adsource.source.TouTiaoSource;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.utils.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告源注册表
 */
public class AdSourceRegistry {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built registry to
     * other threads.
     */
    private static volatile AdSourceRegistry instance = null;
    private Map<String, AdSource> sources = new HashMap<>();

    private AdSourceRegistry() {
        registerSources();
    }

    public static AdSourceRegistry getInstance() {
        if (instance == null) {
            synchronized (AdSourceRegistry.class) {
                if (instance == null) {
                    instance = new AdSourceRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once, in the constructor, so config set after the first getInstance is not picked up.
     */
    private void registerSources() {
        sources.put("穿山甲", new TouTiaoSource());
        sources.put("empty", new EmptySource());
        registerRemoteSource();
    }

    /*
     * 通过反射注册优量汇广告源
     */
    private void registerRemoteSource() {
        String dept = GameDataConfig.getGdtAppId();
        if (TextUtils.isEmpty(dept)) return;
        AdSource source = null;
        // A missing class or a failed initConfig is swallowed before put, so the source stays
        // unregistered and chain entries naming it are skipped.
        try {
            Class clazz = Class.forName("com.cmgame.gdtfit.source.GdtSource");
            source = (AdSource) clazz.newInstance();
            source.initConfig(AppContext.getContext(), GameConfig.getAppInfo());
            sources.put("优量汇", source);
        } catch (Exception e) {
        }
    }


    /**
     * Returns null for unknown names, which AdChainLoader treats as a skip.
     */
    @Nullable
    public AdSource getSource(String code) {
        return sources.get(code);
    }
}
