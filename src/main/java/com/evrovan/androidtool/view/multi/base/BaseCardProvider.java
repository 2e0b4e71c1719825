package com.evrovan.androidtool.view.multi.base;

import com.evrovan.androidtool.interfaces.CardProvider;

import java.util.Map;

/** Card provider that records, under its own name, which apps its cards have shown. */
public abstract class BaseCardProvider implements CardProvider {

    /** This provider's name, also used as the page name of the apps it shows. */
    protected final String TAG;
    protected final String pageName;
    private final Map<String, CardProviderEntry> cardLog;

    public BaseCardProvider(String name, Map<String, CardProviderEntry> cardLog) {
        this.TAG = name;
        this.pageName = name;
        this.cardLog = cardLog;
    }

    /** Notes that one of this provider's cards was bound. */
    protected void onCardBind(Object card) {
        entry();
    }

    /** Notes that the app with this id was shown on one of this provider's cards. */
    protected void onAppBind(String aid) {
        CardProviderEntry entry = entry();
        if (entry != null) {
            entry.addAppId(aid);
        }
    }

    private CardProviderEntry entry() {
        if (cardLog == null) {
            return null;
        }
        CardProviderEntry entry = cardLog.get(TAG);
        if (entry == null) {
            entry = new CardProviderEntry(TAG);
            cardLog.put(TAG, entry);
        }
        return entry;
    }
}
