package com.evrovan.androidtool.view.multi.base;

import java.util.LinkedHashSet;
import java.util.Set;

/** The apps a card provider has shown for one card item, collected for the card-shown pingback. */
public class CardProviderEntry {

    private final String item;

    private final Set<String> appIds = new LinkedHashSet<>();

    public CardProviderEntry(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }

    public void addAppId(String appId) {
        if (appId != null) {
            appIds.add(appId);
        }
    }

    public Set<String> getAppIds() {
        return appIds;
    }
}
