/*
 * Shows a category's sub-tags as a table of clickable cells above a ViewPager of pages for the
 * selected tag. On create and on resume it reads the parent id, tag id and name from the fragment
 * arguments. It then requests the tag list once over the network, and a weakly held response
 * listener passes the result to onTagListGot, which notifies registered listeners and builds the
 * table. Clicking a cell makes its tag current, reusing a CategoryTagInfo cached per tag id so
 * that each tag remembers its page index, and tells the pager adapter to switch content. The
 * adapter's scroll callback moves the selection to the next or previous tag by simulating cell
 * clicks.
 */
package com.evrovan.androidtool.category;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.fragment.SafeBaseFragment;
import com.evrovan.androidtool.home.TagTableLayout;
import com.evrovan.androidtool.interfaces.OnTabSelectedListener;
import com.evrovan.androidtool.model.CategoryDetail;
import com.evrovan.androidtool.model.TagEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SubCategoryFragment extends SafeBaseFragment {
    public static final String TAG = "SubCategoryFragment";
    /**
     * Number of cells per table row; it also divides the usable screen width to give each cell's
     * width.
     */
    public static final int TAB_COLUMNS = 4;

    private static final String TAB_NAME_HOT = MobileTools.getInstance().getString(R.string.category_tag_name_hot);
    private static final String TAB_NAME_CLASSIC = MobileTools.getInstance().getString(R.string.category_tag_name_classic);
    private static final String TAB_NAME_SELECTED = MobileTools.getInstance().getString(R.string.category_tag_name_selected);
    private static final String TAB_NAME_NEW = MobileTools.getInstance().getString(R.string.category_tag_name_new);
    private static final String TAB_NAME_FREE = MobileTools.getInstance().getString(R.string.category_tag_name_free);
    private static final String TAB_NAME_FIRST_PUBLISH = MobileTools.getInstance().getString(R.string.category_tag_name_first_publish);

    private static final String KEY_PARENT_ID = "key_parent_id";
    private static final String KEY_TAG_ID = "key_tag_id";
    private static final String KEY_PRE_DEFINED_TAG_NAME = "key_pre_defined_tag_name";
    private static final String KEY_ENTRY_TYPE_ID = "key_entry_type_id";

    /**
     * Each constant carries a type id and an entry type, which is copied into every
     * CategoryTagInfo. The constructor sets tab indexes 1 to 4 for every constant.
     */
    public enum CategoryType {
        App(1,
                1,
                new String[]{
                        TAB_NAME_HOT,
                        TAB_NAME_CLASSIC,
                        TAB_NAME_SELECTED,
                        TAB_NAME_NEW,
                }),
        OnLineGames(2,
                2,
                new String[]{
                        TAB_NAME_HOT,
                        TAB_NAME_CLASSIC,
                        TAB_NAME_SELECTED,
                        TAB_NAME_FIRST_PUBLISH,
                }),
        OtherGames(3,
                2,
                new String[]{
                        TAB_NAME_HOT,
                        TAB_NAME_CLASSIC,
                        TAB_NAME_SELECTED,
                        TAB_NAME_FREE,
                });

        final int typeId;
        final int entryType;
        final int[] tabIndexes;

        private CategoryType(int id, int entryType, String[] rootTagNames) {
            this.typeId = id;
            this.entryType = entryType;
            tabIndexes = new int[]{1, 2, 3, 4};
        }
    }

    /**
     * Static, so one page string is shared by all instances of this fragment; updatePingback
     * rewrites its last segment.
     */
    private static String mCurPage = "";
    /**
     * Replaced with the attached activity in onSafeCreate, and the table cells are built with that
     * later value.
     */
    private FragmentActivity mActivity = getActivity();
    private CategoryTagInfo mInitialTagInfo;

    private long mInitialTagId;
    private long mInitialParentId;
    private String mInitialTagName;

    private CategoryType mEntryType;

    private CategoryPagerAdapter mCategoryPagerAdapter;

    private SliderTabLayout mTabGroupView;
    private ViewPager mViewPager;
    private ImageView mBlankView;

    private List<TextView> mTabViewList = new ArrayList<TextView>();

    OnListScrollListener mListEndCallback = new OnListScrollListener() {
        @Override
        public void onListScrollToEnd(int index) {
            // There is nothing to advance to before the table has been built.
            if (mTabViewList.size() == 0){
                return;
            }
            LogUtil.d(TAG, "onListScrollToEnd  in SubCategoryFragment triggered, index = " + index);
            // Moves to the tag after the one whose list reached its end.
            index++;
            LogUtil.d(TAG, "index = " + index + ", mTabViewList.size() = " + mTabViewList.size());
            if (index < mTabViewList.size()){
                // Example: with more than 8 tags and index now 7, this first click only reveals
                // the hidden cells and leaves mCurrentTagIndex at 6, so the check below fires.
                mTabViewList.get(index).callOnClick();
                if (mCurrentTagIndex != index) {
                    // A click on the folded arrow cell only unfolds the table, so click it again.
                    mTabViewList.get(index).callOnClick();
                }
                // Setting the adapter again makes the pager drop and recreate its pages for the
                // newly selected tag.
                mViewPager.setAdapter(mCategoryPagerAdapter);
                mTabGroupView.setCurrentItem(index);
                // The tag position, not a page index, is stored into the tag info that the click
                // just made current.
                mCurTagInfo.setCurrentTabIndex(index);
            } else if (index == mTabViewList.size()){
                mCategoryPagerAdapter.setEnd();
            }
        }

        @Override
        public void onListScrollToStart(int index) {
            // The first tag has no predecessor, so a start reached at index 0 changes nothing.
            if (index > 0){
                index--;
                mTabViewList.get(index).callOnClick();
                mViewPager.setAdapter(mCategoryPagerAdapter);
                mTabGroupView.setCurrentItem(index);
                mCurTagInfo.setCurrentTabIndex(index);
            }
        }
    };

    /**
     * Handed to the pager adapter in initView; the index it reports is treated as a position in
     * mTabViewList.
     */
    public interface OnListScrollListener{
        void onListScrollToEnd(int index);
        void onListScrollToStart(int index);
    }

    private CategoryTagInfo mCurTagInfo;
    /**
     * Cache keyed by tag id, so switching back to a tag reuses its info and with it the page index
     * it last showed.
     */
    private LongSparseArray<CategoryTagInfo> mTagInfoArray = new LongSparseArray<>();

    private TagTableLayout mTagTable;

    private List<TagEntry> mTagList = new ArrayList<TagEntry>();
    private TagListResponseListener mTagListReponseListener;
    /**
     * Set only on success, so after an error a later resume may request again.
     */
    private boolean mIsTagListGot = false;
    /**
     * Stops a second request from starting while one is still pending.
     */
    private boolean mIsRequestingTagList = false;
    /**
     * Held weakly so that registering does not keep a listener alive.
     */
    private List<WeakReference<TagListListener>> mTagListGotListenerRefs = new ArrayList<WeakReference<TagListListener>>();
    private int mCurrentTagIndex = 0; // to indicate the current selected tag

    public static interface TagListListener {
        public void onTagListReady();

        public void onTagListError();
    }

    @Override
    protected void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mActivity = getActivity();
        getDataFromIntent();
    }

    private String mReferPage;

    @Override
    protected void onSafeViewCreated(View contentView, Bundle savedInstanceState) {
        super.onSafeViewCreated(contentView, savedInstanceState);
        initView(contentView);
        // If the list arrived before this view existed, the table is built now; otherwise
        // onTagListGot builds it.
        if (mIsTagListGot) {
            getTagTableLayout();
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_category;
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Arguments are read again on each resume; requestTagList returns at once after a success
        // or while a request is pending.
        getDataFromIntent();
        requestTagList();
    }

    /**
     * This runs on both create and resume. The initial tag's info is built once and reused, and it
     * is made current only when no tag is current yet. getArguments() must be
     * non-null, and a missing id key reads as 0.
     */
    private void getDataFromIntent() {
        Bundle arguments = getArguments();
        mInitialParentId = arguments.getLong(KEY_PARENT_ID);
        mInitialTagId = arguments.getLong(KEY_TAG_ID);
        mInitialTagName = arguments.getString(KEY_PRE_DEFINED_TAG_NAME);
        // The entry type is OtherGames whatever the arguments hold, so every tag info created here
        // or on click carries entry type 2.
        mEntryType = CategoryType.OtherGames;
        mReferPage = arguments.getString("refer_page");

        // A tag whose parent id equals its own id counts as a root; for example, parent 5 and tag
        // 5 gives true.
        boolean isSameId = mInitialParentId == mInitialTagId;
        CategoryTagInfo cachedInfo = mTagInfoArray.get(mInitialTagId);
        mInitialTagInfo = cachedInfo != null ? cachedInfo : CategoryTagInfo.create(mEntryType.entryType,
                mInitialTagId, mInitialParentId, mInitialTagName, isSameId);

        if (mCurTagInfo == null) {
            mCurTagInfo = mInitialTagInfo;
        }
        // append replaces any entry already stored under this id; when the info came from the
        // cache, it is the same object.
        mTagInfoArray.append(mInitialTagId, mInitialTagInfo);
    }

    private void initView(View contentView) {
        mTagTable = (TagTableLayout) contentView.findViewById(R.id.table_lable);

        mTabGroupView = (SliderTabLayout) contentView.findViewById(R.id.activity_category_tab_group);
        mTabGroupView.setCurrentItem(0);
        // Tab selection drives the pager without a scroll animation, and only when the pager is
        // not already on that page.
        mTabGroupView.setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabClicked(int index) {
                // do nothing
            }

            @Override
            public void onTabSelected(int newIndex) {
                if (mViewPager.getCurrentItem() != newIndex) {
                    mViewPager.setCurrentItem(newIndex, false);
                }
            }
        });
        // The tab row starts hidden, and clicking a cell hides it again.
        mTabGroupView.setVisibility(View.GONE);

        // App maps to adapter type 0 and every other type maps to 1; with the entry type set in
        // getDataFromIntent, this gives 1.
        int type;
        if (mEntryType == CategoryType.App){
            type = 0;
        } else {
            type = 1;
        }

        mViewPager = (ViewPager) contentView.findViewById(R.id.activity_category_view_pager);
        // The pager starts on the initial tag, replacing any tag that was current before the view
        // was recreated.
        mCurTagInfo = mInitialTagInfo;
        mCategoryPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), mInitialTagInfo, mActivity,
                type, mReferPage, mListEndCallback);
        mViewPager.setAdapter(mCategoryPagerAdapter);
        // Each page change is written back into the current tag's info, so that tag reopens on the
        // same page after the user switches away and back.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabGroupView.setCurrentItem(position);
                mCurTagInfo.setCurrentTabIndex(position);
            }
        });

        mBlankView = (ImageView) contentView.findViewById(R.id.blank_view);
        if (mBlankView != null) {
            mBlankView.setVisibility(View.GONE);
        }
    }

    private void onTagListGot(final CategoryDetail categoryDetail) {
        LogUtil.d(TAG, "onTagListGot ");
        mIsRequestingTagList = false;
        // This is marked as received even for a null response or list, so no retry follows and the
        // table is built from whatever tags are present.
        mIsTagListGot = true;
        if (categoryDetail != null && categoryDetail.tagList != null) {
            mTagList.addAll(categoryDetail.tagList);
        }

        // Listeners hear of success before the table is rebuilt.
        notifyTagListRequestState(false);
        getTagTableLayout();
    }

    private void onTagListRequestError(VolleyError e) {
        mIsRequestingTagList = false;
        // mIsTagListGot stays false, so the next resume requests the list again.
        notifyTagListRequestState(true);
    }

    private void notifyTagListRequestState(boolean isError) {
        // Cleared references are skipped but stay in the list.
        for (WeakReference<TagListListener> listenerRef : mTagListGotListenerRefs) {
            TagListListener listener = listenerRef.get();
            if (listener == null) {
                continue;
            }
            if (isError) {
                listener.onTagListError();
            } else {
                listener.onTagListReady();
            }
        }
    }


    void requestTagList() {
        if (!isTagListRequestNeeded() || mIsRequestingTagList) {
            return;
        }
        mIsRequestingTagList = true;

        // Example: with parent 5 and tag 12, the text appended to the base URL is
        // "sort=hot&type=normal&iv=30&limit=0&start=0&cg=5&cid=12".
        StringBuilder b = new StringBuilder(AppConstants.tagListUrl);
        b.append("sort=hot&type=normal&iv=30");
        b.append("&limit=").append(0);
        b.append("&start=").append(0);
        b.append("&cg=").append(mInitialParentId);
        b.append("&cid=").append(mInitialTagId);

        // Created once and reused; the same object serves as both the success and error listener
        // and reaches this fragment only through a weak reference.
        if (mTagListReponseListener == null) {
            mTagListReponseListener = new TagListResponseListener(this);
        }
        NetworkRequest.get(b.toString(), CategoryDetail.class, mTagListReponseListener, mTagListReponseListener);
    }

    void addTagListGotListener(TagListListener listener) {
        // Duplicates are found by identity, so the same object is registered at most once.
        for (WeakReference<TagListListener> listenerRef : mTagListGotListenerRefs) {
            if (listener == listenerRef.get()) {
                return;
            }
        }

        mTagListGotListenerRefs.add(new WeakReference<TagListListener>(listener));
    }

    boolean isTagListRequestNeeded() {
        return !mIsTagListGot;
    }

    /**
     * Static, so it holds no implicit reference to the fragment; callbacks arrive only while the
     * fragment is still reachable.
     */
    private static class TagListResponseListener extends WeakResponseListener<SubCategoryFragment, CategoryDetail> {
        public TagListResponseListener(SubCategoryFragment subCategoryFragment) {
            super(subCategoryFragment);
        }

        @Override
        void handleResponse(SubCategoryFragment subCategoryFragment, CategoryDetail categoryDetail) {
            LogUtil.d(TAG, "onProcessResponse");
            subCategoryFragment.onTagListGot(categoryDetail);
        }

        @Override
        void handleError(SubCategoryFragment subCategoryFragment, VolleyError error) {
            subCategoryFragment.onTagListRequestError(error);
        }
    }

    private void updatePingback(TagEntry tagEntry) {
        // Replaces the text after the last dot with the tag id; for example, "category.list.7"
        // with tag 12 becomes "category.list.12". A page string without a dot is sent unchanged.
        int index = mCurPage.lastIndexOf('.');
        if (index != -1) {
            StringBuilder sb = new StringBuilder(mCurPage);
            sb.replace(index + 1, mCurPage.length(), String.valueOf(tagEntry.tagId));
            mCurPage = sb.toString();
        }
        // The clicked tag's id, its parent id and the updated page are sent under the
        // category_click event.
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryid", "" + tagEntry.tagId);
        params.put("parentid", "" + tagEntry.parentId);
        params.put("page", mCurPage);
        PingbackSender.send("category_click", params);
    }

    public void setCurPage(String page) {
        mCurPage = page;
    }

    /**
     * Rebuilds the table from scratch; clearing both the views and mTabViewList keeps cell
     * positions, list positions and mTagList positions in step.
     */
    public void getTagTableLayout(){
        mTagTable.removeAllViews();
        mTabViewList.clear();

        mTagTable.setColumns(TAB_COLUMNS);
        int index = 0;
        final TagTableLayout.LayoutParams containerParams = new TagTableLayout.LayoutParams(TagTableLayout.LayoutParams.WRAP_CONTENT, Utils.dp2px(34));
        float scale = getResources().getDisplayMetrics().density;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(14 * scale);
        int tagNum = mTagList.size();
        for (TagEntry tagEntry : mTagList) {
            LinearLayout container = new LinearLayout(mActivity);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER);
            container.setBackgroundResource(R.drawable.item_highlight_bkg);
            int curScreenWidth = getResources().getDisplayMetrics().widthPixels;
            // Example: a 1080 px wide screen at density 3 loses 240 px for 80 dp, and 840 / 4
            // gives 210 px per cell.
            int width = (int) ((curScreenWidth - Utils.dp2px(80)) / TAB_COLUMNS);

            TagTableLayout.LayoutParams itemParams = new TagTableLayout.LayoutParams(width, TagTableLayout.LayoutParams.WRAP_CONTENT);
            TextView item = Utils.generateTextView(mActivity, tagEntry.name, Color.GRAY, 13);
            // index changes on each pass and is not final, so the position travels with the view
            // for the click handler to read back.
            item.setTag("tag_table_item:" + index);
            item.setTag(R.id.tag_category_label_id, tagEntry);
            item.setTag(R.id.tag_category_label_index_id, index);
            itemParams.topMargin = Utils.dp2px(12);
            itemParams.bottomMargin = Utils.dp2px(3);
            item.setGravity(Gravity.CENTER);
            container.addView(item, itemParams);
            // With more than 8 tags, cell 7 becomes a blank arrow cell and every later cell is
            // hidden; for example, with 12 tags, cells 0–6 show, 7 is the arrow and 8–11 are gone.
            if (tagNum > 8){
                if (index == 7){
                    item.setText("");
                    item.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_tab_arrow));
                }else if (index > 7) {
                    container.setVisibility(View.GONE);
                }
            }
            mTabViewList.add(item);

            int underlineWidth = 0;
            if (!TextUtils.isEmpty(tagEntry.name)) {
                // The width depends on the byte length of the name in the default charset: up to 6
                // bytes gives 27 dp, up to 9 gives 40 dp and more gives 55 dp. An empty or null
                // name gives 0. For example, in UTF-8 a two-character CJK name is 6 bytes and gets
                // 27 dp.
                byte[] bytes = tagEntry.name.getBytes();
                int length = bytes.length;
                if (length <= 6) {
                    underlineWidth =  Utils.dp2px(27);
                } else if (length <= 9) {
                    underlineWidth =  Utils.dp2px(40);
                } else {
                    underlineWidth =  Utils.dp2px(55);
                }
            }

            TagTableLayout.LayoutParams imageParams = new TagTableLayout.LayoutParams(underlineWidth, Utils.dp2px(4));
            ImageView imageView = new ImageView(mActivity);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setTag("tag_table_item_image:" + index);
            imageView.setBackgroundResource(R.drawable.selector_tag_table);
            container.addView(imageView, imageParams);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int)v.getTag(R.id.tag_category_label_index_id);
                    LogUtil.d("TabTable", "pos = " + pos + "clicked");
                    // Clicking the tag that is already selected does nothing.
                    if (mCurrentTagIndex == pos){
                        return;
                    }
                    TagEntry tagEntry = (TagEntry) v.getTag(R.id.tag_category_label_id);
                    int tagNum = mTagList.size();
                    if (tagNum > 8){
                        LogUtil.d("TabTable", "clicked: tagNum > 10");
                        // While the flag is set, clicking the arrow cell restores its label, shows
                        // it and every cell after it, clears the flag and returns without
                        // selecting anything.
                        if (pos == 7 && mTagTable.isUnfolded){
                            LogUtil.d("TabTable", "pos = 9 unfold clicked");
                            ((TextView)v).setText(tagEntry.name);
                            v.setBackgroundColor(Color.parseColor("#ffffff"));
                            ((View)v.getParent()).setVisibility(View.VISIBLE);
                            // getChildAt(i) is the container added at position i, because
                            // containers are added in list order.
                            for (int i = pos; i < tagNum; i++){
                                mTagTable.getChildAt(i).setVisibility(View.VISIBLE);
                                LogUtil.d("TabTable", "set pos " + i + " visible" );
                            }
                            mTagTable.isUnfolded = false;
                            return;
                        }
                    }

                    mCurrentTagIndex = pos;
                    mTagTable.setCurrentItem(pos);
                    ((TextView)v).setTextColor(getResources().getColor(R.color.color_blue));

                    CategoryTagInfo targetTagInfo = null;
                    // The cached info is reused so the tag keeps its page index; otherwise a new
                    // one is created and cached, as a root when the parent id equals the tag id.
                    targetTagInfo = mTagInfoArray.get(tagEntry.tagId);
                    if (targetTagInfo == null) {
                        boolean isRoot = tagEntry.parentId == tagEntry.tagId;
                        targetTagInfo = CategoryTagInfo.create(mEntryType.entryType,
                                tagEntry.tagId, tagEntry.parentId, tagEntry.name, isRoot);
                        mTagInfoArray.append(tagEntry.tagId, targetTagInfo);
                    }

                    mCurTagInfo = targetTagInfo;
                    mTabGroupView.setVisibility(View.GONE);
                    mCategoryPagerAdapter.updateTabInfo(targetTagInfo, mCurrentTagIndex);
                    // The pager jumps to the page this tag last showed, which is 0 for a tag never
                    // visited.
                    mViewPager.setCurrentItem(targetTagInfo.getCurrentTabIndex());

                    updatePingback(tagEntry);

                    LogUtil.d(TAG, "tab " + pos + " clicked : targetTagInfo.getCurrentTabIndex() = " + targetTagInfo.getCurrentTabIndex() + targetTagInfo.tagName);
                }
            });

            mTagTable.addView(container, containerParams);
            // The initial tag's cell is selected; if no tag matches, mCurrentTagIndex keeps its
            // earlier value, which starts at 0.
            if (mInitialTagId == tagEntry.tagId){
                mTagTable.setCurrentItem(index);
                mCurrentTagIndex = index;
            }
            index++;
        }

        // The adapter is told how many tags the table holds.
        mCategoryPagerAdapter.setTabCount(index);

        if (mBlankView != null) {
            mBlankView.setVisibility(View.VISIBLE);
        }
    }
}
