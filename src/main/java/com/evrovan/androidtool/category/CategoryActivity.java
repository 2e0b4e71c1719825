/*
 * Opens a category screen that shows a table of sibling tags above a pager of tabs. start() packs
 * the ids, name, entry type and referring page into the Intent, and onCreate reads them back,
 * builds the initial CategoryTagInfo and wires the tab strip and pager to each other. It then asks
 * the network once for the tag list; the response fills mTagList, notifies registered
 * TagListListener objects and rebuilds the tag table. Clicking a tag swaps the pager adapter to
 * that tag's cached CategoryTagInfo and sends a click pingback built from the shared static
 * mCurPage.
 */
package com.evrovan.androidtool.category;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.classic.pingback.ClassicPingback;
import com.evrovan.androidtool.home.TagTableLayout;
import com.evrovan.androidtool.home.TagTableLayout.LayoutParams;
import com.evrovan.androidtool.interfaces.OnTabSelectedListener;
import com.evrovan.androidtool.model.CategoryDetail;
import com.evrovan.androidtool.model.TagEntry;
import com.evrovan.androidtool.search.SearchActivity;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.SliderTabLayout;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API 16 is the level at which android.util.LongSparseArray, used for mTagInfoArray, becomes
 * available.
 */
@TargetApi(16)
public class CategoryActivity extends BaseActivity {

    /**
     * Category ids compared against parent, root and tag ids to choose an EntryType.
     */
    private static final int CATEGORY_APPS = 3494;
    private static final int CATEGORY_GAMES = 3495;
    private static final int CATEGORY_ONLINE_GAMES = 3504;

    /**
     * These labels are static finals, so they are resolved once, when the class is first
     * initialised, in whatever locale is active then.
     */
    private static final String TAB_NAME_HOT = MobileTools.getInstance().getString(R.string.category_tag_name_hot);
    private static final String TAB_NAME_CLASSIC = MobileTools.getInstance()
            .getString(R.string.category_tag_name_classic);
    private static final String TAB_NAME_SELECTED = MobileTools.getInstance().getString(
            R.string.category_tag_name_selected);
    private static final String TAB_NAME_NEW = MobileTools.getInstance().getString(R.string.category_tag_name_new);
    private static final String TAB_NAME_FREE = MobileTools.getInstance().getString(R.string.category_tag_name_free);
    private static final String TAB_NAME_FIRST_PUBLISH = MobileTools.getInstance().getString(
            R.string.category_tag_name_first_publish);

    /**
     * Chooses which tab group the pager uses; typeId is the value carried through the Intent
     * extras and mapped back by fromTypeId.
     */
    public enum EntryType {
        App(1, 1,
                new String[] { TAB_NAME_HOT, TAB_NAME_CLASSIC, TAB_NAME_SELECTED, TAB_NAME_NEW }), //
        OnLineGames(2, 2, //
                new String[] { TAB_NAME_HOT, TAB_NAME_CLASSIC, TAB_NAME_SELECTED, TAB_NAME_FIRST_PUBLISH }), //
        OtherGames(3, 2, //
                new String[] { TAB_NAME_HOT, TAB_NAME_CLASSIC, TAB_NAME_SELECTED, TAB_NAME_FREE });//

        /**
         * Only typeId and tabGroup are read elsewhere in this class; tabGroup is passed to
         * CategoryTagInfo.create and is shared by both game types.
         */
        final int typeId;
        final int tabGroup;
        final int[] tabIds = { 1, 2, 3, 4 };

        EntryType(int typeId, int tabGroup, String[] tabNames) {
            this.typeId = typeId;
            this.tabGroup = tabGroup;
        }

        /**
         * Inverse of typeId. A Bundle without the entry type key returns 0 from getInt, which
         * lands in the default branch and throws.
         */
        private static EntryType fromTypeId(int typeId) {
            switch (typeId) {
                case 1:
                    return App;
                case 2:
                    return OnLineGames;
                case 3:
                    return OtherGames;
                default:
                    throw new IllegalArgumentException("Not a valid type id.");
            }
        }

        /**
         * Only the online-games id is checked here; any other non-app id, such as 3495, resolves
         * to OtherGames.
         */
        public static EntryType resolveByFlags(boolean isApp, long parentId, long tagId) {
            EntryType result;
            if (isApp) {
                result = App;
            } else {
                if (CATEGORY_ONLINE_GAMES == parentId
                        || CATEGORY_ONLINE_GAMES == tagId) {
                    result = OnLineGames;
                } else {
                    result = OtherGames;
                }
            }
            return result;
        }

        /**
         * The apps test runs first, so an id set containing both 3494 and 3504 resolves to App.
         * For example, root 3495 with parent 3504 gives OnLineGames, while root 0, parent 0 and
         * tag 0 fall through to App.
         */
        public static EntryType resolveByCategoryIds(long topRootId, long parentId, long tagId) {
            EntryType result;
            if (CATEGORY_APPS == topRootId //
                    || CATEGORY_APPS == parentId //
                    || CATEGORY_APPS == tagId) {
                result = App;
            } else if (CATEGORY_GAMES == topRootId //
                    || CATEGORY_GAMES == parentId //
                    || CATEGORY_GAMES == tagId) {
                if (CATEGORY_ONLINE_GAMES == topRootId //
                        || CATEGORY_ONLINE_GAMES == parentId //
                        || CATEGORY_ONLINE_GAMES == tagId) {
                    result = OnLineGames;
                } else {
                    result = OtherGames;
                }
            } else {
                result = App;
            }
            return result;
        }
    }

    private static final String KEY_PARENT_ID = "key_parent_id";
    private static final String KEY_TAG_ID = "key_tag_id";
    private static final String KEY_PRE_DEFINED_TAG_NAME = "key_pre_defined_tag_name";
    private static final String KEY_ENTRY_TYPE_ID = "key_entry_type_id";

    /**
     * Keyed by tagId; entries are added and never removed, so returning to a tag reuses its info
     * and restores its last selected tab.
     */
    private CategoryPagerAdapter mCategoryPagerAdapter;
    /** 当前展示的分类id到分类信息的映射表*/
    private LongSparseArray<CategoryTagInfo> mTagInfoArray = new LongSparseArray<>();
    /** 缓存用来展示的tag信息*/
    private List<TagEntry> mTagList = new ArrayList<>();
    /**
     * Stays false after a failed request, so isTagListRequestNeeded keeps allowing a retry;
     * mIsRequestingTagList only blocks overlapping requests.
     */
    private boolean mIsTagListGot = false;
    private boolean mIsRequestingTagList = false;
    /**
     * Listeners are held weakly so a registered listener can be collected without unregistering;
     * cleared references stay in the list and are skipped when notifying.
     */
    private List<WeakReference<TagListListener>> mTagListGotListenerRefs = new ArrayList<>();

    /** 最初相关tag的信息*/
    private long mInitialParentId;
    private long mInitialTagId;
    private String mInitialTagName;
    private CategoryTagInfo mInitialTagInfo;
    /** 当前的tag的信息*/
    private CategoryTagInfo mCurTagInfo;
    private EntryType mEntryType;

    private ViewPager mViewPager;
    private TagTableLayout mTagTable;
    private SliderTabLayout mTabGroupView;
    private String mReferPage;

    /** 当前选中项*/
    private int mCurrentTagIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the intent data must be read before initView, which uses mEntryType and
        // mInitialTagInfo, and before the pingback, which reports the initial ids.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category, R.layout.nomal_title_layout);
        setRightViewIcon(R.drawable.home_search);
        setDragToExit(true);

        getDataFromIntent();
        initView();
        handlePingback(getIntent());
        requestTagList();
    }

    @Override
    protected void onDestroy() {
        // Sent before super.onDestroy so the report runs while the activity is still intact.
        ClassicPingback.report(3);
        super.onDestroy();
    }

    private void getDataFromIntent() {
        Intent curIntent = getIntent();
        Bundle extras = curIntent.getExtras();
        mInitialParentId = extras.getLong(KEY_PARENT_ID);
        mInitialTagId = extras.getLong(KEY_TAG_ID);
        mInitialTagName = extras.getString(KEY_PRE_DEFINED_TAG_NAME);
        mEntryType = EntryType.fromTypeId(extras.getInt(KEY_ENTRY_TYPE_ID));
        mReferPage = extras.getString("refer_page");
        // True when the screen opens on the parent category itself, for example parent 3494 with
        // tag 3494; the same rule is applied to tags created on click.
        boolean isResultArrayNeeded = (mInitialParentId == mInitialTagId);
        mInitialTagInfo = CategoryTagInfo.create(mEntryType.tabGroup, mInitialTagId, mInitialParentId,
                mInitialTagName, isResultArrayNeeded);
        mCurTagInfo = mInitialTagInfo;
        // Seeds the cache so clicking the initial tag in the table finds this same instance.
        mTagInfoArray.append(mInitialTagId, mInitialTagInfo);
    }

    private void initView() {
        setTitle(mInitialTagName);

        mTagTable = (TagTableLayout)findViewById(R.id.table_lable);
        mTabGroupView =  (SliderTabLayout)findViewById(R.id.activity_category_tab_group);
        // The tab strip is hidden below and again on every tag click, so selection is driven from
        // the pager side.
        mTabGroupView.setCurrentItem(0);
        mTabGroupView.setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabClicked(int position) {
                // do nothing.
            }

            // The strip listener is registered before mViewPager is assigned; this works only
            // because it reads the field when a tab is selected, not when it is registered.
            @Override
            public void onTabSelected(int position) {
                // The guard stops a loop, since onPageSelected pushes the position back into the
                // strip.
                if (mViewPager.getCurrentItem() != position) {
                    mViewPager.setCurrentItem(position, false);
                }
            }
        });
        mTabGroupView.setVisibility(View.GONE);

        // Initial tab index handed to the adapter: 0 for apps, 1 for either game type.
        int tabIndex = (mEntryType == EntryType.App) ? 0 : 1;

        mViewPager = (ViewPager)findViewById(R.id.activity_category_view_pager);
        mCategoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), mInitialTagInfo,this,
                tabIndex,mReferPage,null);
        mViewPager.setAdapter(mCategoryPagerAdapter);
        mViewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mTabGroupView.setCurrentItem(position);
                // Remembers the tab on the current tag's info so that switching tags and coming
                // back reopens this tab.
                mCurTagInfo.setCurrentTabIndex(position);
                String pageId = ClassicPingback.getPageId();
                // Rewrites the segment after the last dot to the 1-based page number, so "x.y.1"
                // on position 2 becomes "x.y.3". With no dot, index is -1 and the whole id is
                // replaced by the number.
                int index = pageId.lastIndexOf('.');
                StringBuilder builder = new StringBuilder(pageId);
                builder.replace(index + 1, pageId.length(), String.valueOf(position + 1));
                ClassicPingback.setPageId(builder.toString());
            }
        });

        ImageView img = (ImageView)findViewById(R.id.blank_view);
        if(img != null){
            img.setVisibility(View.GONE);
        }
    }

    /**
     * Called when tag list got on completing network request.
     */
    private void onTagListGot(CategoryDetail response) {
        // Clear the in-flight flag first so a listener reacting to the callback may safely call
        // requestTagList again.
        mIsRequestingTagList = false;
        mIsTagListGot = true;

        if (null != response) {
            if (null != response.parentInfo) {
                // Copied so renaming it to the "all" label leaves the response object unchanged.
                // Setting parentId equal to tagId makes the click handler build its info with
                // isResultArrayNeeded true, matching the initial-parent case. Added first, so it
                // sits at index 0 of the table.
                TagEntry parent = copyCategory(response.parentInfo);
                parent.parentId = parent.tagId;
                parent.name = getString(R.string.all_category);
                mTagList.add(parent);
            }

            if (null != response.tagList) {
                mTagList.addAll(response.tagList);
            }
        }

        notifyTagListRequestState(false);

        // The table is rebuilt even for a null response, in which case only previously held
        // entries are shown.
        getTagTableLayout();
    }

    private void onTagListRequestError(VolleyError error) {
        mIsRequestingTagList = false;
        notifyTagListRequestState(true);
    }

    private void notifyTagListRequestState(boolean isError) {
        for (WeakReference<TagListListener> ref : mTagListGotListenerRefs) {
            TagListListener listener = ref.get();
            if (null != listener) {
                if (isError) {
                    listener.onTagListError();
                } else {
                    listener.onTagListReady();
                }
            }
        }
    }

    void requestTagList() {
        // Returns early once a list has been received or while a request is in flight; callers may
        // invoke it freely.
        if (!isTagListRequestNeeded() || mIsRequestingTagList) {
            return;
        }
        mIsRequestingTagList = true;

        // Offsets and limit are both 0; the request is keyed by the initial parent (cg) and tag
        // (cid) only.
        StringBuilder url = new StringBuilder(AppConstants.tagListUrl).append("sort=hot") //
                .append("&type=normal&iv=30") //
                .append("&limit=").append(0) //
                .append("&start=").append(0) //
                .append("&cg=").append(mInitialParentId) //
                .append("&cid=").append(mInitialTagId);
        // Created lazily and reused for every request, so a retry does not allocate a new
        // listener.
        if (null == mTagListReponseListener) {
            mTagListReponseListener = new TagListResponseListener(this);
        }
        NetworkRequest.get(url.toString(), CategoryDetail.class, mTagListReponseListener, mTagListReponseListener);
    }

    /**
     * Static so it holds no implicit reference to the activity; the activity is passed into each
     * handler call.
     */
    static private class TagListResponseListener extends WeakResponseListener<CategoryActivity, CategoryDetail> {
        public TagListResponseListener(CategoryActivity activity) {
            super(activity);
        }

        @Override
        void handleResponse(CategoryActivity activity, CategoryDetail response) {
            activity.onTagListGot(response);
        }

        @Override
        void handleError(CategoryActivity activity, VolleyError error) {
            activity.onTagListRequestError(error);
        }
    }
    private TagListResponseListener mTagListReponseListener;

    void addTagListGotListener(TagListListener listener) {
        // Identity check: the same listener object added twice is stored once.
        for (WeakReference<TagListListener> ref : mTagListGotListenerRefs) {
            TagListListener curListener = ref.get();
            if (listener == curListener) {
                return;
            }
        }
        mTagListGotListenerRefs.add(new WeakReference<TagListListener>(listener));
    }

    boolean isTagListRequestNeeded() {
        return !mIsTagListGot;
    }

    public interface TagListListener {
        void onTagListReady();

        void onTagListError();
    }

    /**
     * Field-by-field copy of a TagEntry so edits to the copy do not reach the original.
     */
    private TagEntry copyCategory(TagEntry orig) {
        TagEntry tagEntry = new TagEntry();
        tagEntry.connection = orig.connection;
        tagEntry.description = orig.description;
        tagEntry.icon = orig.icon;
        tagEntry.name = orig.name;
        tagEntry.parentId = orig.parentId;
        tagEntry.sortOrder = orig.sortOrder;
        tagEntry.status = orig.status;
        tagEntry.tagId = orig.tagId;
        tagEntry.timestamp = orig.timestamp;
        tagEntry.type = orig.type;
        return tagEntry;
    }
    /**
     * Static and shared by all instances: start() writes it just before launching, and
     * handlePingback and updatePingback read and rewrite it later.
     */
    private static String mCurPage = "";
    /**
     * Reports the ids the screen opened with; the intent argument is not read.
     */
    private void handlePingback(Intent intent) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryid", mInitialTagId + "");
        params.put("parentid", mInitialParentId + "");

        params.put("page", mCurPage);
        PingbackSender.send("category_click", params);
    }

    private void updatePingback(TagEntry entry) {
        // Replaces the part after the last dot with the clicked tagId, so "a.b.5" with tag 3504
        // becomes "a.b.3504". A null value or one without a dot is sent unchanged.
        int index = (null == mCurPage) ? -1 : mCurPage.lastIndexOf('.');
        if (index != -1) {
            StringBuilder builder = new StringBuilder(mCurPage);
            builder.replace(index+1, mCurPage.length(), String.valueOf(entry.tagId));
            mCurPage = builder.toString();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryid", entry.tagId + "");
        params.put("parentid", entry.parentId + "");
        params.put("page", mCurPage);
        PingbackSender.send("category_click", params);
    }


    /**
     * Throws on a null context or entry type; an empty tag name falls back to the "all category"
     * label, which also becomes the screen title.
     */
    public static void start(Context context, long parentId, long tagId, String tagName,
            EntryType entryType ,boolean applyAnimation,String referPage) {
        if (null == context || null == entryType) {
            throw new IllegalArgumentException("Params error. (context == null || entryType == null)");
        }

        if (TextUtils.isEmpty(tagName)) {
            tagName = context.getString(R.string.all_category);
        }

        Intent intent = new Intent(context, CategoryActivity.class);
        Bundle extras = new Bundle();
        extras.putLong(KEY_PARENT_ID, parentId);
        extras.putLong(KEY_TAG_ID, tagId);
        extras.putString(KEY_PRE_DEFINED_TAG_NAME, tagName);
        extras.putInt(KEY_ENTRY_TYPE_ID, entryType.typeId);
        extras.putString("refer_page",referPage);
        intent.putExtras(extras);
        // Stored statically before startActivity so the new instance's onCreate can report it.
        mCurPage = referPage;
        context.startActivity(intent);
        // The transition override needs an Activity; other contexts start without the custom
        // animation.
        if(applyAnimation && context instanceof Activity) {
            ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.zoom_exit);
        }
    }

    public void setCurPage(String page) {
        mCurPage = page;
    }

    @Override
    public void onRightViewClicked(View v){
        startActivity(new Intent(CategoryActivity.this, SearchActivity.class));
    }

    /**
     * Clears and rebuilds the whole table from mTagList in list order, five columns to a row, each
     * cell 34dp tall. Each cell is a vertical layout: a clickable label with an underline image
     * below it.
     */
    public void getTagTableLayout() {
        mTagTable.removeAllViews();
        mTagTable.setColumns(5);

        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, dp2px(34));

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float scale = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * scale);
        LayoutParams lpItem = null;
        LayoutParams lpItemImage = null;
        int index = 0;
        for (TagEntry tagEntry : mTagList) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundResource(R.drawable.item_highlight_bkg);
            lpItem = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            TextView textView = Utils.generateTextView(this, tagEntry.name, Color.GRAY, 14);
            // The label's position in mTagList is stored on the view so the shared click logic
            // knows which entry was tapped.
            textView.setTag("tag_table_item:" + index);
            textView.setTag(R.id.tag_category_label_id, tagEntry);
            textView.setTag(R.id.tag_category_label_index_id, index);
            textView.setPadding(0, dp2px(14), 0, dp2px(3));
            textView.setGravity(Gravity.CENTER);
            linearLayout.addView(textView,lpItem);
            int width = 0;
            // The underline width follows the name's byte count, which on Android is UTF-8: a
            // 2-character CJK name (6 bytes) gets 27dp, 7 to 9 bytes get 40dp, and longer names
            // get 55dp. An empty or null name gets width 0.
            if (!TextUtils.isEmpty(tagEntry.name)) {
                int length = tagEntry.name.getBytes().length;
                if (length <= 6) {
                    width = dp2px(27);
                } else if (length <= 9) {
                    width = dp2px(40);
                }else{
                    width = dp2px(55);
                }
            }
            lpItemImage = new LayoutParams(width, dp2px(4));
            ImageView imge = new ImageView(this);
            imge.setPadding(0, 0, 0, 0);
            imge.setTag("tag_table_item_image:" + index);
            imge.setBackgroundResource(R.drawable.selector_tag_table);
            linearLayout.addView(imge,lpItemImage);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int clickIndex = (int)view.getTag(R.id.tag_category_label_index_id);
                    // Tapping the tag already selected does nothing, so its pager state is not
                    // reset.
                    if (mCurrentTagIndex == clickIndex) {
                        return;
                    }

                    mCurrentTagIndex = clickIndex;
                    mTagTable.setCurrentItem(clickIndex);
                    ((TextView)view).setTextColor(getResources().getColor(R.color.color_blue));
                    TagEntry tagEntry = (TagEntry)view.getTag(R.id.tag_category_label_id);

                    // Reuses the cached info for this tag, or creates it using the same
                    // isResultArrayNeeded rule as getDataFromIntent, so each tag keeps one
                    // CategoryTagInfo.
                    CategoryTagInfo tagInfo = mTagInfoArray.get(tagEntry.tagId);
                    if (null == tagInfo) {
                        boolean isResultArrayNeeded = (tagEntry.parentId == tagEntry.tagId);
                        tagInfo = CategoryTagInfo.create(mEntryType.tabGroup, tagEntry.tagId, tagEntry.parentId,
                                tagEntry.name, isResultArrayNeeded);
                        mTagInfoArray.append(tagEntry.tagId, tagInfo);
                    }

                    mCurTagInfo = tagInfo;
                    mTabGroupView.setVisibility(View.GONE);
                    // The adapter switches to this tag before the pager moves, so setCurrentItem
                    // selects a tab of the new tag's content.
                    mCategoryPagerAdapter.updateTabInfo(tagInfo,clickIndex);
                    mViewPager.setCurrentItem(tagInfo.getCurrentTabIndex());
                    updatePingback(tagEntry);
                }
            });

            mTagTable.addView(linearLayout, lp);
            // Marks the tag the screen was opened with, matched by tagId, as the selected cell and
            // the current index.
            if (mInitialTagId == tagEntry.tagId) {
                mTagTable.setCurrentItem(index);
                mCurrentTagIndex = index;
            }
            index++;
        }
        // Shown only after the table is built; initView hides it at start.
        ImageView img = (ImageView)findViewById(R.id.blank_view);
        if(img != null){
            img.setVisibility(View.VISIBLE);
        }
    }

}
