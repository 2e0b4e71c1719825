/*
 * Filters a fetched hot app list down to the apps that can still be offered, splits them into a
 * first page and an overflow queue, and records which app ids were shown. Adapters read tags and
 * firstPageApps and pull replacements from pollOverflowApp after a download starts. reportShown
 * sends one pingback and then empties every list.
 */
package com.evrovan.androidtool.view;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.HotAppItemBean;
import com.evrovan.androidtool.model.HotAppListDoc;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HotAppPage {

    private String page;
    /**
     * Number of rows on the first page; the second constructor sets it before init runs.
     */
    public int pageSize = 4;
    public List<String> tags;
    private List<HotAppItemBean> allApps = new ArrayList<>();
    public List<HotAppItemBean> firstPageApps = new ArrayList<>();
    public List<HotAppItemBean> overflowApps = new ArrayList<>();
    /**
     * A set, so an app bound several times is reported once.
     */
    public Set<String> appIds = new HashSet<>();

    public HotAppPage(HotAppListDoc.HotAppList ha, String page) {
        init(ha, page);
    }

    public HotAppPage(HotAppListDoc.HotAppList ha, String page, int pageSize) {
        this.pageSize = pageSize;
        init(ha, page);
    }

    private void init(HotAppListDoc.HotAppList ha, String page) {
        this.page = page;
        for (HotAppItemBean itemBean : ha.apps) {
            if (!shouldHide(itemBean)) {
                allApps.add(itemBean);
            }
        }
        // tags shares the list from ha, so clear() empties that list as well. The fallback copies
        // the resource array into an ArrayList because clear() would fail on the fixed-size list
        // from Arrays.asList.
        tags = ha.tags;
        if(tags == null){
            tags = new ArrayList<>(Arrays.asList(MobileTools.getInstance().getResources().getStringArray(R.array.hot_tags)));
        }
        // With six kept apps and pageSize 4, apps 0 to 3 form the first page and apps 4 and 5 the
        // overflow. With three kept apps, all three go to the first page and the overflow stays
        // empty.
        int size = allApps.size();
        int count = size < pageSize ? size : pageSize;
        for (int i = 0; i < count; i++) {
            firstPageApps.add(allApps.get(i));
        }
        if (size > pageSize) {
            for (int i = pageSize; i < allApps.size(); i++) {
                overflowApps.add(allApps.get(i));
            }
        }
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPageKey() {
        return "hot_app_" + page;
    }

    /**
     * Hands out overflow apps first in, first out, and returns null once none remain.
     */
    public HotAppItemBean pollOverflowApp() {
        return overflowApps.size() > 0 ? overflowApps.remove(0) : null;
    }

    /**
     * Hides null items and installed packages, and keeps an app only when its download status is
     * exactly 121.
     */
    private boolean shouldHide(HotAppItemBean item){
        if(item == null){
            return true;
        }
        if(LocalPackageManager.getInstance().isInstalled(item.packagename)){
            return true;
        }
        int status = DownloadManager.getInstance().queryDownloadStatus(item);
        return status != 121;
    }

    public void reportShown(){
        int size = appIds.size();
        if (size > 0) {
            Iterator<String> iterator = appIds.iterator();
            StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                // Ids are joined with a trailing separator in the set's iteration order: "a" and
                // "b" give "a;b;".
                sb.append(iterator.next());
                sb.append(";");
            }
            Map map = new HashMap();
            map.put("appids", sb.toString());
            map.put("page", page);
            map.put("num", "" + size);
            PingbackSender.send("hot_app_showed", map);
        }
        // Clearing runs even when nothing was sent, so a later call reports only the ids added
        // after it.
        clear();
    }

    private void clear(){
        allApps.clear();
        firstPageApps.clear();
        overflowApps.clear();
        tags.clear();
        appIds.clear();
    }
}
