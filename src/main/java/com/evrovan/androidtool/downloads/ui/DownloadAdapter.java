/*
 * Lists DownloadManager's tasks in a RecyclerView in two sections: finished APK downloads come
 * first under an install header, and everything else follows under a downloading header. loadItems
 * wraps each task in a DownloadItem, drops finished APKs whose package status is 100 and marks
 * status 102 as installed, then sorts. refresh re-sorts, recounts the leading finished APKs into
 * finishedCount and notifies the view, and most methods that change the list call it. bindHolder
 * reads finishedCount to place the two headers, and asks the callback to load thumbnails for
 * finished pictures and wallpapers.
 */
package com.evrovan.androidtool.downloads.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadCallback;
import com.evrovan.androidtool.downloads.DownloadListener;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.PcDownloadEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ItemViewHolder> {

    /**
     * Wraps one task together with the row's UI state. Sorting compares the task fields, so status
     * and timestamp changes made in the task reorder rows on the next refresh.
     */
    public class DownloadItem implements Comparable {
        public DownloadManager.DownloadTask task;
        public Bitmap thumbnail = null;

        public DownloadItem(DownloadManager.DownloadTask task) {
            this.task = task;
        }

        public boolean hidden = false;
        public boolean checked = false;
        public boolean installed = false;
        /**
         * This observer is detached from DownloadManager when the item is deleted or the adapter
         * is released. Nothing shown here assigns it.
         */
        public DownloadListener observer;
        public boolean marked;

        // Finished APKs come first; items of the same group are ordered by descending timestamp.
        public int compareWith(DownloadItem e) {
            // The full order is: finished APKs, then status 102, 101, 103, then 104 and 121
            // together, then finished non-APK items last. Statuses not listed here fall through to
            // return 1.
            if (task.status == 110) {
                if ("application/vnd.android.package-archive".equalsIgnoreCase(task.entry.getType())) {
                    if (e.task.status == 110 && "application/vnd.android.package-archive".equalsIgnoreCase(e.task.entry.getType())) {
                        // Same group, newer first.
                        return Long.compare(e.task.timestamp, task.timestamp);
                    } else {
                        return -1;
                    }
                } else if (e.task.status == 110 && !"application/vnd.android.package-archive".equalsIgnoreCase(e.task.entry.getType())) {
                    // Both items are finished non-APK downloads, so they are ordered newer first.
                    return Long.compare(e.task.timestamp, task.timestamp);
                } else {
                    // A finished non-APK item sorts after every other item, including finished
                    // APKs.
                    return 1;
                }
            } else if (task.status == e.task.status) {
                // Equal statuses other than 110 are ordered by timestamp, newer first. This check
                // runs before the per-status branches, so those branches only ever see two
                // different statuses.
                return Long.compare(e.task.timestamp, task.timestamp);
            }

            if (task.status == 102) {
                if (e.task.status == 110 && "application/vnd.android.package-archive".equalsIgnoreCase(e.task.entry.getType())) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (task.status == 101) {
                if (e.task.status == 110 && "application/vnd.android.package-archive".equalsIgnoreCase(e.task.entry.getType())) {
                    return 1;
                } else if (e.task.status == 102) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (task.status == 103) {
                if (e.task.status == 110 && "application/vnd.android.package-archive".equalsIgnoreCase(e.task.entry.getType())) {
                    return 1;
                } else if (e.task.status == 102 || e.task.status == 101) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (task.status == 104 || task.status == 121) {
                // Status 104 and status 121 form one group. A 104 item compared with a 121 item
                // reaches the timestamp comparison below rather than the equal-status check above.
                if (e.task.status == 110 && !"application/vnd.android.package-archive".equalsIgnoreCase(e.task.entry.getType())) {
                    return -1;
                } else if (e.task.status == 104 || e.task.status == 121) {
                    return Long.compare(e.task.timestamp, task.timestamp);
                } else {
                    return 1;
                }
            }
            return 1;
        }

        @Override
        public int compareTo(Object another) {
            return compareWith((DownloadItem) another);
        }
    }


    /**
     * Supplies the package status used by loadItems to hide or mark finished APKs.
     */
    private LocalPackageManager packageManager = LocalPackageManager.getInstance();

    /**
     * Kept sorted by refresh. It is null after release until reload rebuilds it.
     */
    private List<DownloadItem> items;
    private LayoutInflater inflater;
    private Handler handler;
    private DownloadCallback<String> callback;
    /**
     * Number of finished APK items. Because they sort first, this is also the index of the first
     * row in the downloading section.
     */
    private int finishedCount = 0;

    public DownloadAdapter(Context context, Handler handler, DownloadCallback<String> callback,
                           DownloadActionListener listener) {
        // loadItems and refresh do not use handler, callback, inflater or listener, so they can
        // run before those fields are assigned.
        loadItems();
        refresh();
        this.handler = handler;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    private void loadItems() {
        // Loads saved download records from storage only when the manager's in-memory list is null
        // or empty.
        if (DownloadManager.getInstance().mDownloads == null || DownloadManager.getInstance().mDownloads.size() == 0)
            DownloadManager.getInstance().loadDownloadInfos(MobileTools.getInstance());
        List<DownloadManager.DownloadTask> entries = DownloadManager.getInstance().queryAll();
        items = new ArrayList<DownloadItem>(entries.size());
        for (DownloadManager.DownloadTask task : entries) {
            DownloadItem item = new DownloadItem(task);
            // Only finished APKs are checked against the package manager. A hidden item is never
            // added to the list, but its task stays in DownloadManager, where restorePackage can
            // find it.
            if (task.status == 110 && "application/vnd.android.package-archive".equalsIgnoreCase(task.entry.getType())) {
                int status = packageManager.queryPackageStatus((AppEntry) task.entry);
                if (100 == status) {
                    item.hidden = true;
                }
                if (102 == status) {
                    item.installed = true;
                }
            }
            if (!item.hidden) {
                items.add(item);
            }
        }
        Collections.sort(items);
    }

    /**
     * Only the first matching finished APK is removed. Returning right after items.remove keeps
     * the loop from iterating a list it has just modified, which would throw
     * ConcurrentModificationException. The file and the observer are left in place.
     */
    public boolean removePackage(String packageName) {
        for (DownloadItem item : items) {
            if (item.task.status == 110 && "application/vnd.android.package-archive".equalsIgnoreCase(item.task.entry.getType())) {
                if (((AppEntry) item.task.entry).packagename.equalsIgnoreCase(packageName)) {
                    items.remove(item);
                    refresh();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the same way as removePackage, over DownloadManager's tasks, so an item that was
     * hidden at load time or removed is listed again. Returns false if no task has that package
     * name.
     */
    public boolean restorePackage(String packageName) {
        for (DownloadManager.DownloadTask task : DownloadManager.getInstance().queryAll()) {
            if (task.status == 110 && "application/vnd.android.package-archive".equalsIgnoreCase(task.entry.getType())) {
                if (((AppEntry) task.entry).packagename.equalsIgnoreCase(packageName)) {
                    for (DownloadItem item : items) {
                        // The match is by identity against the wrapped task. If the task is
                        // already listed, the list only refreshes.
                        if (item.task == task) {
                            refresh();
                            return true;
                        }
                    }
                    // The new item starts with default state: not checked, not installed, no
                    // thumbnail and no observer.
                    items.add(new DownloadItem(task));
                    refresh();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null bitmap returns false without searching. Otherwise the first finished picture or
     * wallpaper whose entry name matches case-insensitively gets the bitmap.
     */
    public boolean setThumbnail(String name, Bitmap bitmap) {
        if (bitmap == null)
            return false;
        for (DownloadItem item : items) {
            if (item.task.status == 110 && ("picture".equalsIgnoreCase(item.task.entry.getType())
                    || "wallpaper".equalsIgnoreCase(item.task.entry.getType()))) {
                if (((PcDownloadEntry) item.task.entry).name.equalsIgnoreCase(name)) {
                    item.thumbnail = bitmap;
                    refresh();
                    return true;
                }
            }
        }
        return false;
    }

    public void removeItem(DownloadItem item) {
        if (items != null) {
            deleteItem(item);
            refresh();
        }
    }

    /**
     * Removes the row, deletes the file on disk and detaches the observer. DownloadManager.delete
     * is called only from deleteChecked.
     */
    private void deleteItem(DownloadItem item) {
        items.remove(item);
        deleteFile(item.task.filePath);
        DownloadManager.getInstance().removeObserver(item.task.entry, item.observer);
    }

    public void pauseAll() {
        DownloadManager manager = DownloadManager.getInstance();
        if (manager != null) {
            manager.pauseAll();
        }
        refresh();
    }

    public void resumeAll() {
        DownloadManager manager = DownloadManager.getInstance();
        if (manager != null)
            manager.continueList();
        refresh();
    }

    public void deleteChecked() {
        // Checked items are collected and removed after the loop, so items is not modified while
        // it is being iterated.
        List<DownloadItem> iks = new ArrayList<DownloadItem>();
        for (DownloadItem ik : items) {
            if (ik.checked) {
                DownloadManager dmn = DownloadManager.getInstance();
                dmn.delete(ik.task.entry);
                dmn.removeObserver(ik.task.entry, ik.observer);
                iks.add(ik);
                deleteFile(ik.task.filePath);
            }
        }
        if (items != null) {
            items.removeAll(iks);
        }
        refresh();
    }

    public int countRunning() {
        int count = 0;
        for (DownloadItem item : items) {
            if (item.task != null && DownloadManager.isRunningDownload(item.task.status)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null path, or a file that does not exist, is skipped. The result of delete is not checked.
     */
    private void deleteFile(String path) {
        if (path != null) {
            File f = new File(path);
            if (f != null && f.exists()) {
                f.delete();
            }
        }
    }

    public void uncheckAll() {
        for (DownloadItem ik : items) {
            if (ik.checked) {
                ik.checked = false;
            }
        }
        refresh();
    }

    public void checkAll() {
        for (DownloadItem ik : items) {
            if (!ik.checked) {
                ik.checked = true;
            }
        }
        refresh();
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent so layout params apply, but it is not attached,
        // because RecyclerView attaches it itself.
        ItemViewHolder holder = new ItemViewHolder(inflater.inflate(R.layout.download_listview_item, parent, false));
        holder.listItem.setHandler(handler);
        // Both section headers share this listener. The tag set in bindHolder decides which action
        // runs.
        holder.actionButton.setOnClickListener(actionClickListener);
        holder.actionButton.setOnClickListener(actionClickListener);
        return holder;
    }

    DownloadActionListener listener = null;

    public interface DownloadActionListener {
        public void oneKeyInstall();

        public void startAll();
    }

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // bindHolder sets tag 1 on the install header, which runs oneKeyInstall. The
                // downloading header has a null tag and runs startAll.
                if (v.getTag() != null) {
                    listener.oneKeyInstall();
                } else {
                    listener.startAll();
                }
            }
        }
    };

    public void bindHolder(ItemViewHolder holder, int pos) {
        DownloadItem item = (DownloadItem) items.get(pos);
        holder.listItem.bindItem(item);
        if (item.task.status == 110 && ("picture".equalsIgnoreCase(item.task.entry.getType())
                || "wallpaper".equalsIgnoreCase(item.task.entry.getType()))) {
            // Each bind of a finished picture or wallpaper with no thumbnail asks the callback to
            // load one. This continues until setThumbnail stores the bitmap.
            if (item.thumbnail == null) {
                final PcDownloadEntry entry = (PcDownloadEntry) item.task.entry;
                callback.load(entry.name, item.task.filePath);
            }
        }
        // For example, with 5 items and finishedCount 3, row 0 gets the install header with count
        // 3 and row 3 gets the downloading header with count 2. With finishedCount 0, row 0
        // matches this branch first and shows only the downloading header.
        if (pos == finishedCount) {
            holder.headText.setText("下载中(" + Integer.toString(getItemCount() - finishedCount) + ")");
            holder.actionButton.setText(R.string.download_start_all);
            holder.actionButton.setTag(null);
            holder.headView.setVisibility(View.VISIBLE);
        } else if (pos == 0) {
            holder.headText.setText("待安装(" + Integer.toString(finishedCount) + ")");
            holder.actionButton.setText(R.string.download_one_key_inst);
            holder.actionButton.setTag(1);
            holder.headView.setVisibility(View.VISIBLE);
        } else
            holder.headView.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as its id, so ids shift whenever a sort reorders the rows.
        return position;
    }

    /**
     * Detaches every observer and clears the list. Afterwards getItemCount returns 0 and refresh
     * only notifies, until reload builds the list again.
     */
    public void release() {
        for (DownloadItem item : items) {
            DownloadManager dmn = DownloadManager.getInstance();
            dmn.removeObserver(item.task.entry, item.observer);
        }
        items.clear();
        items = null;
        handler = null;
        inflater = null;
        listener = null;
    }

    public void reload() {
        loadItems();
        refresh();
    }

    /**
     * Every row contains its own header view. bindHolder shows it only on the first row of each
     * section.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        DownloadListItem listItem;
        View headView;
        TextView headText;
        TextView actionButton;

        ItemViewHolder(View root) {
            super(root);
            listItem = (DownloadListItem) root.findViewById(R.id.item_body);
            headView = root.findViewById(R.id.item_head);
            headText = (TextView) headView.findViewById(R.id.di_text);
            actionButton = (TextView) headView.findViewById(R.id.di_button);
        }
    }

    /**
     * Sorting and counting must both finish before notifyDataSetChanged, because bindHolder reads
     * finishedCount to place the headers. Only items with a task, status 110 and APK type are counted.
     */
    public void refresh() {
        if (items != null) {
            Collections.sort(items);
            finishedCount = 0;
            for (DownloadItem item : items) {
                if (item.task != null && item.task.status == 110
                        && "application/vnd.android.package-archive".equalsIgnoreCase(item.task.entry.getType())) {
                    finishedCount++;
                }
            }
        }
        // This runs even when items is null, so a released adapter shows an empty list.
        notifyDataSetChanged();
    }
}
