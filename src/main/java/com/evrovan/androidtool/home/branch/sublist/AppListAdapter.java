/*
 * Adapts a list of app entries into list rows and opens a details screen when a row is tapped.
 * Callers fill it with setData or appendData, and each call redraws the list. getView binds each
 * entry's icon, text, size line, promotion tag and download button, stamping the adapter's page
 * names onto the entry first. Every app id bound to a row is collected in a set, which the owner
 * reads and clears through getAppIdSet.
 */
package com.evrovan.androidtool.home.branch.sublist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.home.DownloadProgressView;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.AppStateButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Owned list that the adapter reads from; setData and appendData copy elements into it rather
	 * than keeping the caller's list.
	 */
	private ArrayList<AppEntry> data = new ArrayList<AppEntry>();
	private LocalPackageManager packageManager;
	/**
	 * Stays -1 unless the first constructor is used; it is written as a tag on every row and
	 * download button.
	 */
	private int groupId = -1;
	private String prePage = "default";//上级页面
	private String curPage;//当前页面，必传参数
	/**
	 * Ids of every entry bound in getView; the set keeps one copy per id however often a row is
	 * rebound, until the owner clears it.
	 */
	private Set<String> appIds=new HashSet<String>();
	
	/**
	 * The adapter registers itself as the list's click listener; a null list view just skips that,
	 * and taps are not handled.
	 */
	public AppListAdapter(Context context, ListView listView, int id, String curPage) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		packageManager = LocalPackageManager.getInstance();
		groupId = id;
		this.curPage=curPage;
        if (listView != null) {
        	listView.setOnItemClickListener(this);
        }
	}
	
	/**
	 * Leaves groupId at -1.
	 */
	public AppListAdapter(Context context, ListView listView, String curPage) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		packageManager = LocalPackageManager.getInstance();
		this.curPage=curPage;
        if (listView != null) {
        	listView.setOnItemClickListener(this);
        }
	}
	
	/**
	 * prePage keeps "default" when the given value is null or empty.
	 */
	public AppListAdapter(Context context, ListView listView, String curPage, String prePage) {
		this(context, listView, curPage);
		if (!TextUtils.isEmpty(prePage)) {
			this.prePage= prePage;
		}
	}

	/**
	 * Notifies only when something was removed, so clearing an empty adapter causes no redraw.
	 */
	public void clear() {
		if (data != null && data.size() > 0) {
			data.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * 填充数据，此方法将原始数据清除
	 */
	public void setData(List<? extends AppEntry> list) {
		// Replaces the contents, so passing the same accumulated list each time leaves no
		// duplicates.
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 追加数据
	 */
	public void appendData(List<? extends AppEntry> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public AppEntry getEntry(int position) {
		// Out-of-range positions give null instead of throwing; onItemClick relies on this for the
		// header (position 0 gives -1) and the footer.
		return ((position < 0 || position >= data.size())) ? null : data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Runs on every bind, including recycled rows, so scrolling back and forth adds nothing
		// new to the set.
		appIds.add(data.get(position).appid);
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item_app, parent,
					false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.downloadButton = (AppStateButton) convertView
					.findViewById(R.id.app_download_button);
			holder.title = (TextView) convertView.findViewById(R.id.app_title);
			holder.desc = (TextView) convertView.findViewById(R.id.app_desc);
			holder.size = (TextView) convertView.findViewById(R.id.app_size);
			holder.promotionIcon = (ImageView) convertView.findViewById(R.id.icon_promotion);
			holder.sizeShort = (TextView) convertView.findViewById(R.id.app_size_short);
			holder.extInfo = (View) convertView.findViewById(R.id.ext_info);
			holder.downloadProgress = (DownloadProgressView) convertView.findViewById(R.id.download_progress_view);
			if (holder.downloadProgress != null) {
				// The progress view is handed the description view as its opposite.
				holder.downloadProgress.setOpposite(holder.desc);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppEntry entry = getEntry(position);
		if(entry != null){
			IconLoader.loadIcon(context, holder.icon, entry.icon, entry.gifIcon);
			// The page names are written onto the entry before bind so the download button sees
			// this adapter's pages.
			entry.curPage=curPage;
			entry.prePage=prePage;
			holder.downloadButton.bind(entry, holder.downloadProgress);
			holder.title.setText(entry.name);
			// A non-empty description wins; otherwise the shorter desc field is shown.
			if (TextUtils.isEmpty(entry.description))
				holder.desc.setText(entry.desc);
			else 
				holder.desc.setText(entry.description);

			String downloadCount = Utils.formatDownloadCount(context, entry.downloadCount);
			holder.size.setText(context.getString(R.string.download_format, downloadCount, entry.size));
			holder.size.setVisibility(View.VISIBLE);
			// The full size line is shown and the short one hidden on every bind, so a recycled
			// row cannot keep the other layout.
			holder.sizeShort.setVisibility(View.GONE);
			
			// -1 means the tags give no promotion image; hiding the icon in that case stops a
			// recycled row showing a previous entry's tag.
			int promotion = Utils.getTagImgIdWithPromote(entry.tags);
			if (-1 != promotion)
			{
				holder.promotionIcon.setImageResource(promotion);
				holder.promotionIcon.setVisibility(View.VISIBLE);
		    }else
		    {
		    	holder.promotionIcon.setVisibility(View.GONE);
		    }
		}
		 // Position and group id are tagged on both the row and its download button so either view
		 // can be traced back to its entry.
		 convertView.setTag(R.id.softwareitem_tag_pos,position);
		 holder.downloadButton.setTag(R.id.softwareitem_tag_pos, position);
	 	
	 	 convertView.setTag(R.id.softwareitem_tag_groupid,groupId);
	 	 holder.downloadButton.setTag(R.id.softwareitem_tag_groupid, groupId);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表有一个头部视图，位置需减一
		AppEntry entry = getEntry(position - 1);
		if (null == entry) {
			return;
		}
		// The details screen receives the whole entry plus this adapter's current page as the
		// referring page.
		Intent i = new Intent(context, AppDetailsActivity.class);
		i.putExtra("app_entry", entry);
		i.putExtra("refer_page", curPage);
		context.startActivity(i);
	}

	private static class ViewHolder {
		public ImageView icon;
		public AppStateButton downloadButton;
		public TextView title;
		public TextView desc;
		public TextView size;
		public TextView sizeShort;
		public ImageView promotionIcon;
		public DownloadProgressView downloadProgress;
		public View extInfo;
	}
	
	/**
	 * Returns the live set itself, so clearing it from the caller also resets what this adapter
	 * collects.
	 */
	public Set<String> getAppIdSet() {
		return appIds;
	}
}
