package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The game folder's recommendation grid: icon with a download state ring over it, and the name.
 * A tap on the ring downloads or installs, a tap elsewhere opens the app's details.
 */
public class GameRecommendAdapter extends BaseAdapter {
    public static final int ICON_DP = 48;

    private final Context context;
    private final GridView gridView;
    private final List<AppEntry> apps = new ArrayList<>();

    public GameRecommendAdapter(Context context, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
    }

    public void setData(List<AppEntry> list) {
        apps.clear();
        if (list != null) {
            apps.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppEntry getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createItemView(context, true);
        bindApp(view, getItem(position));
        return view;
    }

    /** An item: icon (with the download state ring over it when withState) above the name. */
    static View createItemView(Context context, boolean withState) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Utils.dp2px(context, 6);
        item.setPadding(pad, pad, pad, pad);
        int size = Utils.dp2px(context, ICON_DP);
        FrameLayout frame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        frame.addView(icon, new FrameLayout.LayoutParams(size, size));
        if (withState) {
            GameRecommendStateView state = new GameRecommendStateView(context);
            int stateSize = Utils.dp2px(context, 24);
            frame.addView(state, new FrameLayout.LayoutParams(stateSize, stateSize, Gravity.CENTER));
        }
        item.addView(frame, new LinearLayout.LayoutParams(size, size));
        TextView name = Utils.generateTextView(context, "", Color.parseColor("#222222"), 12);
        name.setSingleLine(true);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Utils.dp2px(context, 4);
        item.addView(name, lp);
        return item;
    }

    static ImageView iconOf(View item) {
        return (ImageView) ((ViewGroup) ((ViewGroup) item).getChildAt(0)).getChildAt(0);
    }

    static GameRecommendStateView stateOf(View item) {
        return (GameRecommendStateView) ((ViewGroup) ((ViewGroup) item).getChildAt(0)).getChildAt(1);
    }

    static TextView nameOf(View item) {
        return (TextView) ((ViewGroup) item).getChildAt(1);
    }

    static void bindApp(View item, final AppEntry entry) {
        final Context context = item.getContext();
        IconLoader.loadIcon(context, iconOf(item), entry.icon, entry.gifIcon);
        nameOf(item).setText(entry.name);
        stateOf(item).setAppEntry(entry);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppDetailsActivity.class);
                intent.putExtra("app_entry", entry);
                intent.putExtra("refer_page", "game_shortcut");
                context.startActivity(intent);
            }
        });
    }
}
