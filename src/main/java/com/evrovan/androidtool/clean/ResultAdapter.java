package com.evrovan.androidtool.clean;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.file.FileInfo;

import java.util.Hashtable;
import java.util.List;

/** Expandable list of scan results: a checkable group per result kind holding checkable items. */
public class ResultAdapter extends BaseExpandableListAdapter {

    private static final int[] GROUP_TITLES = {
            R.string.clean_group_process,
            R.string.clean_group_cache,
            R.string.clean_group_file,
            R.string.clean_group_apk,
    };

    private final Context context;
    private final Hashtable<Integer, ScanResultGroup> items;
    private final float density;
    private CheckChangeListener checkChangeListener;

    public ResultAdapter(Context context, Hashtable<Integer, ScanResultGroup> items) {
        this.context = context;
        this.items = items;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setCheckChangeListener(CheckChangeListener listener) {
        checkChangeListener = listener;
    }

    /** Empties every group after a clean, so the list shows nothing left behind. */
    public void resetItems() {
        for (ScanResultGroup group : items.values()) {
            group.reset();
            group.checked = false;
            group.scanFinished = true;
            group.allScanFinished = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<?> children = childrenOf(getGroup(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public ScanResultGroup getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<?> children = childrenOf(getGroup(groupPosition));
        if (children == null || childPosition < 0 || childPosition >= children.size()) {
            return null;
        }
        return children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static List<?> childrenOf(ScanResultGroup group) {
        if (group == null) {
            return null;
        }
        switch (group.type) {
            case 0:
                return group.processes;
            case 1:
                return group.caches;
            case 2:
                return group.files;
            case 3:
                return group.apks;
            default:
                return null;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RowHolder holder = convertView == null ? null : (RowHolder) convertView.getTag();
        if (holder == null || !holder.group) {
            holder = createRow(true);
        }
        final ScanResultGroup group = getGroup(groupPosition);
        if (group == null) {
            return holder.root;
        }
        int titleIndex = Math.max(0, Math.min(GROUP_TITLES.length - 1, group.type));
        holder.title.setText(context.getString(GROUP_TITLES[titleIndex]));
        holder.size.setText(CleanSizeFormatter.formatText(context, group.size));
        // While its scan runs the group shows a spinner in place of the check box.
        holder.progress.setVisibility(group.scanFinished ? View.GONE : View.VISIBLE);
        holder.check.setVisibility(group.scanFinished ? View.VISIBLE : View.GONE);
        holder.check.setChecked(group.checked);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                group.checked = checked;
                if (checkChangeListener != null) {
                    checkChangeListener.onGroupCheckChanged(group.type, checked);
                }
            }
        });
        return holder.root;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        RowHolder holder = convertView == null ? null : (RowHolder) convertView.getTag();
        if (holder == null || holder.group) {
            holder = createRow(false);
        }
        final ScanResultGroup group = getGroup(groupPosition);
        final Object child = getChild(groupPosition, childPosition);
        if (group == null || child == null) {
            return holder.root;
        }
        final long size = sizeOf(child);
        holder.title.setText(labelOf(child));
        holder.size.setText(CleanSizeFormatter.formatText(context, size));
        holder.check.setChecked(isChecked(child));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                setChecked(child, checked);
                if (checkChangeListener != null) {
                    checkChangeListener.onChildCheckChanged(group.type, childPosition, size, checked);
                }
            }
        });
        return holder.root;
    }

    private static String labelOf(Object child) {
        String name = null;
        String fallback = null;
        if (child instanceof ProcessInfo) {
            name = ((ProcessInfo) child).name;
            fallback = ((ProcessInfo) child).packageName;
        } else if (child instanceof CacheInfo) {
            name = ((CacheInfo) child).name;
            fallback = ((CacheInfo) child).getPath();
        } else if (child instanceof FileInfo) {
            name = ((FileInfo) child).name;
            fallback = ((FileInfo) child).path;
        } else if (child instanceof AccountInfo) {
            name = ((AccountInfo) child).name;
            fallback = ((AccountInfo) child).getPath();
        }
        return TextUtils.isEmpty(name) ? (fallback == null ? "" : fallback) : name;
    }

    private static long sizeOf(Object child) {
        if (child instanceof ProcessInfo) {
            return ((ProcessInfo) child).getSize();
        } else if (child instanceof CacheInfo) {
            return ((CacheInfo) child).getSize();
        } else if (child instanceof FileInfo) {
            return ((FileInfo) child).size;
        } else if (child instanceof AccountInfo) {
            return ((AccountInfo) child).getSize();
        }
        return 0;
    }

    private static boolean isChecked(Object child) {
        if (child instanceof ProcessInfo) {
            return ((ProcessInfo) child).checked;
        } else if (child instanceof CacheInfo) {
            return ((CacheInfo) child).checked;
        } else if (child instanceof FileInfo) {
            return ((FileInfo) child).checked;
        } else if (child instanceof AccountInfo) {
            return ((AccountInfo) child).checked;
        }
        return false;
    }

    private static void setChecked(Object child, boolean checked) {
        if (child instanceof ProcessInfo) {
            ((ProcessInfo) child).checked = checked;
        } else if (child instanceof CacheInfo) {
            ((CacheInfo) child).checked = checked;
        } else if (child instanceof FileInfo) {
            ((FileInfo) child).checked = checked;
        } else if (child instanceof AccountInfo) {
            ((AccountInfo) child).checked = checked;
        }
    }

    private RowHolder createRow(boolean group) {
        RowHolder holder = new RowHolder();
        holder.group = group;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int side = dp(16);
        row.setPadding(group ? dp(36) : side, 0, side, 0);
        row.setMinimumHeight(dp(group ? 52 : 48));
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Group rows sit on the list's white frame; item rows are white.
        if (!group) {
            row.setBackgroundColor(Color.WHITE);
        }

        holder.title = new TextView(context);
        holder.title.setTextColor(0xFF333333);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, group ? 16 : 14);
        holder.title.setSingleLine(true);
        holder.title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        row.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        holder.size = new TextView(context);
        holder.size.setTextColor(0xFF999999);
        holder.size.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams sizeLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        sizeLp.rightMargin = dp(8);
        row.addView(holder.size, sizeLp);

        holder.progress = new ProgressBar(context);
        holder.progress.setVisibility(View.GONE);
        row.addView(holder.progress, new LinearLayout.LayoutParams(dp(20), dp(20)));

        holder.check = new CheckBox(context);
        // The check box takes its own taps; the rest of the row still expands the group.
        holder.check.setFocusable(false);
        row.addView(holder.check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.root = row;
        row.setTag(holder);
        return holder;
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    private static class RowHolder {
        boolean group;
        View root;
        TextView title;
        TextView size;
        ProgressBar progress;
        CheckBox check;
    }
}
