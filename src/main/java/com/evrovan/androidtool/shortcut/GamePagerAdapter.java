package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrovan.androidtool.db.dao.LocalApp;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the game folder's own games: the local games first, then the recommended apps that are
 * being downloaded into it, eight to a page in two rows of four.
 */
public class GamePagerAdapter extends PagerAdapter {
    public static final int COLUMNS = 4;
    public static final int PAGE_SIZE = 8;

    private final Context context;
    private int mode;
    private List<LocalApp> localList = new ArrayList<>();
    private List<AppEntry> recommendList = new ArrayList<>();

    public GamePagerAdapter(Context context) {
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setLocalList(List<LocalApp> list) {
        localList = list == null ? new ArrayList<LocalApp>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void setRecommendList(List<AppEntry> list) {
        recommendList = list == null ? new ArrayList<AppEntry>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    private int itemCount() {
        return localList.size() + recommendList.size();
    }

    @Override
    public int getCount() {
        return (itemCount() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        int start = position * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, itemCount());
        for (int i = start; i < end; i++) {
            if ((i - start) % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(COLUMNS);
                page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            boolean local = i < localList.size();
            View item = GameRecommendAdapter.createItemView(context, !local);
            if (local) {
                bindLocal(item, localList.get(i));
            } else {
                GameRecommendAdapter.bindApp(item, recommendList.get(i - localList.size()));
            }
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void bindLocal(View item, final LocalApp app) {
        final PackageManager pm = context.getPackageManager();
        try {
            GameRecommendAdapter.iconOf(item).setImageDrawable(pm.getApplicationIcon(app.getPname()));
        } catch (PackageManager.NameNotFoundException e) {
            GameRecommendAdapter.iconOf(item).setImageDrawable(null);
        }
        GameRecommendAdapter.nameOf(item).setText(app.getName());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = pm.getLaunchIntentForPackage(app.getPname());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Utils.showToast(context, "无法打开该游戏");
                }
            }
        });
    }
}
