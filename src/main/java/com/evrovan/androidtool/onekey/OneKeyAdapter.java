package com.evrovan.androidtool.onekey;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.event.UnSelectAllEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.IconLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

/** Apps offered for one-key install, each with a check box bound to OneKeyManager's selection. */
public class OneKeyAdapter extends HeaderListAdapter<AppEntry> {

    private final Context context;
    private final int mode;
    private final float density;

    public OneKeyAdapter(Context context, List<AppEntry> entries, int mode) {
        this.context = context;
        this.mode = mode;
        this.density = context.getResources().getDisplayMetrics().density;
        if (entries != null) {
            setItems(entries);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        boolean grid = mode == 0;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        root.setGravity(grid ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
        root.setPadding(dp(12), dp(8), dp(12), dp(8));
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(grid ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name.setTextColor(0xFF333333);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(name);
        TextView size = new TextView(context);
        size.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        size.setTextColor(0xFF999999);
        texts.addView(size);
        LinearLayout.LayoutParams textsLp = grid
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        if (grid) {
            textsLp.topMargin = dp(4);
        } else {
            textsLp.leftMargin = dp(12);
        }
        root.addView(texts, textsLp);

        CheckBox check = new CheckBox(context);
        check.setClickable(false);
        check.setFocusable(false);
        root.addView(check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ItemHolder(root, icon, name, size, check);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, final AppEntry entry) {
        final ItemHolder holder = (ItemHolder) viewHolder;
        IconLoader.loadIcon(context, holder.icon, entry.icon, entry.gifIcon);
        holder.name.setText(entry.name);
        holder.size.setText(entry.size);
        holder.size.setVisibility(mode == 0 || TextUtils.isEmpty(entry.size) ? View.GONE : View.VISIBLE);
        holder.check.setChecked(OneKeyManager.getInstance().selectedApps.contains(entry));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = OneKeyManager.getInstance().selectedApps.contains(entry);
                if (selected) {
                    OneKeyManager.getInstance().selectedApps.remove(entry);
                } else {
                    OneKeyManager.getInstance().selectedApps.add(entry);
                }
                holder.check.setChecked(!selected);
                EventBus.getDefault().post(new UnSelectAllEvent());
            }
        });
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final CheckBox check;

        ItemHolder(View itemView, ImageView icon, TextView name, TextView size, CheckBox check) {
            super(itemView);
            this.icon = icon;
            this.name = name;
            this.size = size;
            this.check = check;
        }
    }
}
