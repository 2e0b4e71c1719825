package com.evrovan.androidtool.news.entertain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.model.AppEntry;

/**
 * Shows a discovery article, the page under "page_url" ("url_type" 0 is a plain web address),
 * titled by the "app_entry" it belongs to when there is one.
 */
public class EntertainDetailsActivity extends WebPushActivity {

    /** Opens the article from outside an activity, over the lock screen. */
    public static void navigationUnlock(Context context, String pageUrl, int urlType, String referPage) {
        Intent intent = new Intent(context, EntertainDetailsActivity.class);
        intent.putExtra("page_url", pageUrl);
        intent.putExtra("url_type", urlType);
        intent.putExtra("refer_page", referPage);
        intent.putExtra("is_unlock", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (TextUtils.isEmpty(intent.getStringExtra("url"))) {
            intent.putExtra("url", intent.getStringExtra("page_url"));
        }
        Object entry = intent.getSerializableExtra("app_entry");
        if (TextUtils.isEmpty(intent.getStringExtra("title")) && entry instanceof AppEntry
                && !TextUtils.isEmpty(((AppEntry) entry).name)) {
            intent.putExtra("title", ((AppEntry) entry).name);
        }
        super.onCreate(savedInstanceState);
    }
}
