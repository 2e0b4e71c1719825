/*
 * Keeps the bottom navigation and pinned tab icons and label colors, starting from bundled
 * drawables and replacing them with images named by a remotely fetched tab configuration.
 * refreshTabInfo uses a stored timestamp to decide whether a fetch is due. A worker thread then
 * reads the cached JSON config, fetches a new one when due, downloads only the images whose URLs
 * changed, stores them in a cache directory and rebuilds the drawable and color lists from the
 * cached files. UI callers read these lists through the getters, while the worker replaces them
 * wholesale and announces nav changes and failures over EventBus.
 */
package com.evrovan.androidtool.navtabmanager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.androidtool.MainApplication;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.rest.GsonUtils;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.HttpUtils;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.StorageUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabInfoManager {

    /**
     * Preference key holding the wall-clock millis of the last fetch that returned a non-empty
     * body; refreshTabInfo compares it with updateIntervalMs.
     */
    public static final String LAST_REQUEST_TIME_KEY = "last_request_tab_info_time";

    private static final String[] navUnselectedIcons = {"nav_game_unselected", "nav_rank_unselected",
            "nav_select_unselected", "nav_manage_unselected"};
    private static final String[] navSelectedIcons = {"nav_game_selected", "nav_rank_selected",
            "nav_select_selected", "nav_manage_selected"};

    /**
     * Per-slot cache file names for the three nav tabs: the plain keys hold the img image and the
     * F keys hold the img_f image, both joined onto cacheDir.
     */
    private static final String[] navImgKeys = {"", "", ""};
    private static final String[] navImgFKeys = {"", "", ""};

    /**
     * Same per-slot file naming as the nav keys, for the four pinned tabs.
     */
    private static final String[] pinnedImgKeys = {"", "", "", ""};
    private static final String[] pinnedImgFKeys = {"", "", "", ""};

    /**
     * Ends with a slash after construction, so a key can be appended directly to form a file path.
     */
    private String cacheDir;
    private Context context;
    /**
     * 4 * 3600 * 1000 = 14,400,000 ms, the minimum age of the last fetch before a new request is
     * made.
     */
    private long updateIntervalMs = 4 * 3600 * 1000; // at least 4 hours old to request new tab info
    /**
     * Bound to the main looper so the worker thread can hand preference writes back to the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private List<StateListDrawable> navDrawables;
    private List<StateListDrawable> pinnedDrawables;
    private List<ColorStateList> navColors;

    /**
     * Selects the state scheme in createTabDrawable: NAV icons switch on the selected state,
     * PINNED icons switch on the pressed state.
     */
    public enum TabType {
        NAV, PINNED
    }

    private static volatile TabInfoManager instance;

    /**
     * Double-checked locking; the volatile field keeps a second thread from seeing a partly built
     * instance. The application context is used so the singleton holds no activity.
     */
    public static TabInfoManager getInstance() {
        if (instance == null) {
            synchronized (TabInfoManager.class) {
                if (instance == null) {
                    instance = new TabInfoManager(MainApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Creates the cache directory if needed and fills the lists with bundled defaults, so the
     * getters return usable lists before any refresh finishes.
     */
    private TabInfoManager(Context context) {
        this.context = context;
        cacheDir = StorageUtil.getStoragePath() + "/nav_tab_icon";
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cacheDir = cacheDir + "/";
        initDrawables();
    }

    /**
     * Runs one refresh off the UI thread; forceRefresh decides whether the network is asked for a
     * new config or only the cached one is reapplied.
     */
    private class RefreshTask extends Thread {

        private boolean forceRefresh;

        public RefreshTask(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        @Override
        public void run() {
            super.run();

            // A missing cache file surfaces as an IOException from openFileInput and leaves this
            // null, the same as a first run.
            TabConfigEntity oldTabConfigEntity = null;
            try {
                oldTabConfigEntity = readCachedConfig();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Map<String, String> imgKeyValues = new HashMap<>();
            String tabInfo = null;

            if (forceRefresh) {
                // The string from PBManager is appended after an ampersand onto the configured
                // URL.
                String url = AppConstants.TAB_CONFIG_URL + "&" + PBManager.getInstance().getRequestAppendStr();
                try {
                    // IOException and SecurityException are only logged; tabInfo then stays null
                    // and the run behaves as if no fetch was made.
                    tabInfo = HttpUtils.requestString(url);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            TabConfigEntity newTabConfigEntity = null;
            // An empty or null body skips parsing, leaves newTabConfigEntity null and does not
            // update the stored request time.
            if (!TextUtils.isEmpty(tabInfo)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceUtil.putLong(context, LAST_REQUEST_TIME_KEY, System.currentTimeMillis());
                    }
                });
                newTabConfigEntity = GsonUtils.parse(tabInfo, TabConfigEntity.class);
                // 缓存显示的图片
                if (newTabConfigEntity != null) {
                    // Images are queued only when the group has exactly three entries, and the
                    // pinned group only with exactly four. Any other count queues nothing for that
                    // group.
                    if (newTabConfigEntity.p != null && newTabConfigEntity.p.size() == 3) {
                        for (int i = 0; i < 3; i++) {
                            try {
                                // A slot's URL is queued under its key when there is no cached
                                // config, the cached config lacks the group, or the URL differs.
                                // For example, if the cached p list has only two entries, get(2)
                                // throws at slot 2, and the catch ends the loop without queuing
                                // that slot.
                                if (oldTabConfigEntity == null || oldTabConfigEntity.p == null ||
                                        !oldTabConfigEntity.p.get(i).img.equals(newTabConfigEntity.p.get(i).img)) {
                                    imgKeyValues.put(navImgKeys[i], newTabConfigEntity.p.get(i).img);
                                }
                                if (oldTabConfigEntity == null || oldTabConfigEntity.p == null ||
                                        !oldTabConfigEntity.p.get(i).img_f.equals(newTabConfigEntity.p.get(i).img_f)) {
                                    imgKeyValues.put(navImgFKeys[i], newTabConfigEntity.p.get(i).img_f);
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                    if (newTabConfigEntity.s != null && newTabConfigEntity.s.size() == 4) {
                        for (int i = 0; i < 4; i++) {
                            try {
                                if (oldTabConfigEntity == null || oldTabConfigEntity.s == null ||
                                        !oldTabConfigEntity.s.get(i).img.equals(newTabConfigEntity.s.get(i).img)) {
                                    imgKeyValues.put(pinnedImgKeys[i], newTabConfigEntity.s.get(i).img);
                                }
                                if (oldTabConfigEntity == null || oldTabConfigEntity.s == null ||
                                        !oldTabConfigEntity.s.get(i).img_f.equals(newTabConfigEntity.s.get(i).img_f)) {
                                    imgKeyValues.put(pinnedImgFKeys[i], newTabConfigEntity.s.get(i).img_f);
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                }
            }

            // Every queued URL is downloaded before anything is written. A null result or a
            // swallowed exception marks the whole batch as failed.
            Map<String, byte[]> imgContents = new HashMap<>();
            boolean downloadError = false;
            for (Map.Entry<String, String> entry : imgKeyValues.entrySet()) {
                byte[] content = null;
                try {
                    content = HttpUtils.requestBytes(entry.getValue());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if (content != null) {
                    imgContents.put(entry.getKey(), content);
                } else {
                    downloadError = true;
                }
            }

            // Nothing is saved unless every download succeeded, so the cache never mixes images
            // from two configs.
            if (!downloadError) {
                for (Map.Entry<String, byte[]> entry : imgContents.entrySet()) {
                    saveImageFile(entry.getKey(), entry.getValue());
                }
            }

            // The new config replaces the cached one only when both groups are present and no
            // download failed; otherwise the cached config, possibly null, is applied.
            if (newTabConfigEntity != null && newTabConfigEntity.p != null && newTabConfigEntity.s != null
                    && !downloadError) {
                oldTabConfigEntity = newTabConfigEntity;
            }
            // When no fetch was made, newTabConfigEntity is null, so this event is also posted on
            // refreshes that were not due.
            if (newTabConfigEntity == null || downloadError) {
                EventBus.getDefault().post(new TabConfigErrorEvent());
            }

            // Rebuilds from the files already in the cache directory even when nothing new was
            // downloaded.
            if (oldTabConfigEntity != null) {
                applyNavConfig(oldTabConfigEntity);
                applyPinnedConfig(oldTabConfigEntity);
            }

            // The raw response is stored so the next run compares image URLs against it; it is
            // skipped when any image failed, so those URLs are retried next time.
            if (tabInfo != null && !downloadError) {
                try {
                    writeConfigFile(tabInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Example: a stored time three hours old gives 10,800,000 ms, below 14,400,000, so only the
     * cache is reapplied. With no stored time the default 0 makes the difference the current time,
     * which always forces a fetch.
     */
    public void refreshTabInfo() {
        long lastRequestTime = PreferenceUtil.getLong(context, LAST_REQUEST_TIME_KEY, 0);
        boolean forceRefresh = (System.currentTimeMillis() - lastRequestTime) >= updateIntervalMs;
        RefreshTask task = new RefreshTask(forceRefresh);
        task.start();
    }

    /**
     * Each list is built only while still null. Failures loading a nav resource are logged and
     * that tab is skipped, so the nav list can end up with fewer than three entries.
     */
    private void initDrawables() {
        if (navDrawables == null) {
            navDrawables = new ArrayList<>();
            // The first array goes to the selected state and the second to every other enabled
            // state, matching createSelectedDrawable's argument order.
            int[] defaultTabs = {R.drawable.nav_game_selected, R.drawable.nav_rank_selected, R.drawable.nav_manage_selected};
            int[] focusedTabs = {R.drawable.nav_game_unselected, R.drawable.nav_rank_unselected, R.drawable.nav_manage_unselected};

            for (int i = 0; i < 3; i++) {
                try {
                    Drawable defaultTab = null;
                    Drawable focusedTab = null;
                    if (i < defaultTabs.length) {
                        defaultTab = context.getResources().getDrawable(defaultTabs[i]);
                    }
                    if (i < focusedTabs.length) {
                        focusedTab = context.getResources().getDrawable(focusedTabs[i]);
                    }
                    if (defaultTab != null) {
                        StateListDrawable navDrawable = null;
                        if (focusedTab != null) {
                            navDrawable = createSelectedDrawable(defaultTab, focusedTab);
                        } else {
                            navDrawable = createSelectedDrawable(defaultTab, null);
                        }
                        navDrawables.add(navDrawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (navColors == null) {
            navColors = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                // The first color is used while selected and the second otherwise.
                ColorStateList colorStateList = createColorStateList(0xFF3EA6FF, 0xFF8E929F);
                navColors.add(colorStateList);
            }
        }
        if (pinnedDrawables == null) {
            pinnedDrawables = new ArrayList<>();
            int[] defaultTabs = {R.drawable.nav_game_selected, R.drawable.nav_rank_selected, R.drawable.nav_select_selected, R.drawable.nav_manage_selected};
            int[] focusedTabs = {R.drawable.nav_game_unselected, R.drawable.nav_rank_unselected, R.drawable.nav_select_unselected, R.drawable.nav_manage_unselected};
            for (int i = 0; i < 4; i++) {
                StateListDrawable navDrawable = createPressedDrawable(context.getResources().getDrawable(defaultTabs[i]),
                        context.getResources().getDrawable(focusedTabs[i]));
                pinnedDrawables.add(navDrawable);
            }
        }
    }

    /**
     * Builds a fresh four-tab set from the bundled resources on each call, independent of the
     * cached fields and any downloaded images.
     */
    public List<StateListDrawable> createNavDrawables() {
        int[] defaultTabs = {R.drawable.nav_game_selected, R.drawable.nav_rank_selected, R.drawable.nav_select_selected, R.drawable.nav_manage_selected};
        int[] focusedTabs = {R.drawable.nav_game_unselected, R.drawable.nav_rank_unselected, R.drawable.nav_select_unselected, R.drawable.nav_manage_unselected};

        List<StateListDrawable> list = new ArrayList<>();

        for (int i = 0; i < defaultTabs.length; i++) {
            try {
                Drawable defaultTab = null;
                Drawable focusedTab = null;
                if (i < defaultTabs.length) {
                    defaultTab = context.getResources().getDrawable(defaultTabs[i]);
                }
                if (i < focusedTabs.length) {
                    focusedTab = context.getResources().getDrawable(focusedTabs[i]);
                }
                if (defaultTab != null) {
                    StateListDrawable navDrawable = null;
                    if (focusedTab != null) {
                        navDrawable = createSelectedDrawable(defaultTab, focusedTab);
                    } else {
                        navDrawable = createSelectedDrawable(defaultTab, null);
                    }
                    list.add(navDrawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Returns four new default color lists on each call; the navColors field is left untouched.
     */
    public List<ColorStateList> createNavColors() {
        List<ColorStateList> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ColorStateList colorStateList = createColorStateList(0xFF3EA6FF, 0xFF8E929F);
            list.add(colorStateList);
        }
        return list;
    }

    /**
     * StateListDrawable uses the first matching entry, so the pressed entry must come before the
     * enabled one or the enabled image would always win.
     */
    private StateListDrawable createPressedDrawable(Drawable defaultTab, Drawable focusedTab) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(
                new int[]{android.R.attr.state_pressed},
                defaultTab);
        drawable.addState(
                new int[]{android.R.attr.state_enabled},
                focusedTab);
        return drawable;
    }

    /**
     * Returns null when either path is empty or either file fails to decode, which callers treat
     * as a failure for the whole group.
     */
    private StateListDrawable createTabDrawable(TabType tabType, String defaultPath, String customizedLogoPath) {
        if (TextUtils.isEmpty(defaultPath) || TextUtils.isEmpty(customizedLogoPath)) {
            return null;
        }

        Bitmap iconNormal = BitmapFactory.decodeFile(defaultPath);
        Bitmap iconSelected = BitmapFactory.decodeFile(customizedLogoPath);
        if (iconNormal == null || iconSelected == null) {
            return null;
        }
        BitmapDrawable iconNormalDrawable = new BitmapDrawable(iconNormal);
        BitmapDrawable iconSelectedDrawable = new BitmapDrawable(iconSelected);
        if (iconNormalDrawable == null || iconSelectedDrawable == null) {
            return null;
        }

        StateListDrawable drawable = null;
        // The first path's bitmap goes to the selected or pressed state and the second path's
        // bitmap to the plain enabled state.
        if (tabType == TabType.NAV) {
            drawable = createSelectedDrawable(iconNormalDrawable, iconSelectedDrawable);
        } else if (tabType == TabType.PINNED) {
            drawable = createPressedDrawable(iconNormalDrawable, iconSelectedDrawable);
        }
        return drawable;
    }

    /**
     * 选中与默认两态
     */
    private StateListDrawable createSelectedDrawable(Drawable defaultTab, Drawable focusedTab) {
        // The selected entry must stay first; an enabled-only entry placed before it would match
        // selected tabs too.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(
                new int[]{android.R.attr.state_selected},
                defaultTab);
        drawable.addState(
                new int[]{android.R.attr.state_enabled},
                focusedTab);
        return drawable;
    }

    private ColorStateList createColorStateList(int color_f, int color) {
        int[] colors = new int[]{color_f, color};
        // The empty state set matches every state, so it must stay last as the fallback after the
        // selected entry.
        int[][] states = new int[][]{{android.R.attr.state_selected}, {}};
        return new ColorStateList(states, colors);
    }

    /**
     * Returns the live list, which a refresh may replace with a new list object at any time.
     */
    public List<StateListDrawable> getNavDrawables() {
        return navDrawables;
    }

    public List<ColorStateList> getNavColors() {
        return navColors;
    }

    public List<StateListDrawable> getPinnedDrawables() {
        return pinnedDrawables;
    }

    /**
     * 读取缓存的配置文件
     */
    private TabConfigEntity readCachedConfig() throws IOException {
        FileInputStream inStream = null;
        BufferedReader reader = null;
        try {
            // Lines are joined without separators, which is enough for JSON. A missing file throws
            // FileNotFoundException to the caller instead of returning null.
            inStream = context.openFileInput("tab_config_v69.json");
            reader = new BufferedReader(new InputStreamReader(inStream));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return GsonUtils.parse(builder.toString(), TabConfigEntity.class);
        } catch (NullPointerException e) {
            return null;
        } finally {
            if (reader != null) {
                // Closing the reader also closes the underlying file stream.
                reader.close();
            }
        }
    }

    /**
     * 写入缓存的配置文件
     */
    public void writeConfigFile(String content) throws IOException {
        FileOutputStream outStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // MODE_PRIVATE truncates any earlier content, so the file always holds only the latest
            // response.
            outStream = context.openFileOutput("tab_config_v69.json", Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(outStream);
            outputStreamWriter.write(content);
        } catch (NullPointerException e) {
            return;
        } finally {
            if (outputStreamWriter != null) {
                // Closing the writer flushes its buffered characters; without the close, part of
                // the JSON could be lost.
                outputStreamWriter.close();
            }
        }
    }

    /**
     * 写入图片文件
     */
    private boolean saveImageFile(final String filename, byte[] content) {
        boolean result = false;
        if (TextUtils.isEmpty(filename) || content == null) {
            return result;
        }

        FileOutputStream fileOut = null;
        // Bytes go to a temp file first and are renamed into place, so a partly written image
        // never sits under the cache name. The target is deleted before the rename.
        File temp = new File(cacheDir + "temp");
        File cacheFile = new File(cacheDir + filename);
        temp.delete();
        try {
            // If the stale temp file could not be removed, createNewFile returns false and nothing
            // is written.
            if (!temp.createNewFile()) {
                return result;
            }
            fileOut = new FileOutputStream(temp);
            fileOut.write(content, 0, content.length);
            cacheFile.delete();
            // Returns true only when the rename succeeds.
            if (temp.renameTo(cacheFile)) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * All-or-nothing: if any of the three cached files cannot be turned into a drawable, the list
     * is discarded and the current navDrawables stay.
     */
    private void applyNavConfig(TabConfigEntity tabConfigEntity) {
        List<StateListDrawable> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            StateListDrawable stateListDrawable = createTabDrawable(TabType.NAV,
                    cacheDir + navImgFKeys[i], cacheDir + navImgKeys[i]);
            if (stateListDrawable == null) {
                list.clear();
                break;
            }
            list.add(stateListDrawable);
        }
        if (!list.isEmpty()) {
            navDrawables = list;
        }

        List<ColorStateList> colorList = new ArrayList<>();
        if (tabConfigEntity != null && tabConfigEntity.p != null && tabConfigEntity.p.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                // A fixed constant is subtracted from each config color value before it is used as
                // the selected or default label color.
                ColorStateList colorStateList = createColorStateList(
                        tabConfigEntity.p.get(i).getColor_f() - 16777216,
                        tabConfigEntity.p.get(i).getColor() - 16777216
                );
                if (colorStateList == null) {
                    colorList.clear();
                    break;
                }
                colorList.add(colorStateList);
            }
        }
        // Colors are replaced only when the config has at least three nav entries; otherwise the
        // current colors stay.
        if (!colorList.isEmpty()) {
            navColors = colorList;
        }

        // Posted from the worker thread after both nav lists are settled, whether or not either
        // changed.
        EventBus.getDefault().post(new NavTabChangedEvent());
    }

    /**
     * Uses the same all-or-nothing rule for the four pinned drawables and posts no event.
     */
    private void applyPinnedConfig(TabConfigEntity tabConfigEntity) {
        List<StateListDrawable> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            StateListDrawable stateListDrawable = createTabDrawable(TabType.PINNED,
                    cacheDir + pinnedImgFKeys[i], cacheDir + pinnedImgKeys[i]);
            if (stateListDrawable == null) {
                list.clear();
                break;
            }
            list.add(stateListDrawable);
        }
        if (!list.isEmpty()) {
            pinnedDrawables = list;
        }
    }

    public void release() {
    }
}
