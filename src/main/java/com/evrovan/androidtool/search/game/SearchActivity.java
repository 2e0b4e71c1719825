/*
 * Runs a game search screen whose input box switches between a panel of hot words and a list of
 * live suggestions. Typed text goes to SearchSuggestionProvider, and keyword results fill
 * KeywordAdapter through onGetRemoteKeywords. Hot-word groups are built when HotwordManager
 * reports a load. A suggestion tap, a hot-word tap or the search button sends a pingback, opens
 * MultiSearchResultActivity and closes this screen. The back button and the system Back key both
 * lead to GameFolderActivity.
 */
package com.evrovan.androidtool.search.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.activity.base.SuperBaseActivity;
import com.evrovan.androidtool.search.MultiSearchResultActivity;
import com.evrovan.androidtool.model.RemoteKeywordDoc;
import com.evrovan.androidtool.search.game.hotword.HotwordData;
import com.evrovan.androidtool.search.game.hotword.HotwordFlowLayout;
import com.evrovan.androidtool.search.game.hotword.HotwordManager;
import com.evrovan.androidtool.shortcut.GameFolderActivity;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends SuperBaseActivity implements OnClickListener, SearchSuggestionProvider.SuggestionListener, 
KeywordAdapter.OnTextClickListener, HotwordManager.HotwordLoadListener {
    public static final String BUNDLE_KEY_TYPE = "search_type";
    public static final int SEARCH_TYPE_APP = 0;
    public static final String BUNDLE_KEY_APPID = "appid";
    public static final String BUNDLE_KEY_KEYWORD = "keyword";
    public static final String BUNDLE_KEY_HINT = "search_hint";
    public static final String BUNDLE_KEY_FROM = "from";
    /**
     * Sent as the "type" value of the search pingback: typed searches and suggestion taps both
     * report 1, and hot-word taps report 2.
     */
    private static final int TYPE_SEARCH_INPUT = 1;
    private static final int TYPE_SEARCH_HOT_WORD = 2;
    /**
     * Caps the number of hot-word groups, not the words inside a group.
     */
    private static final int MAX_HOT_WORD_COUNT = 3;
    private static final String EVENT_SEARCH = "game_folder_search";
    private static final String EVENT_SUGGEST_WORD_CLICK = "game_suggest_word_click";
    private static final String EVENT_HOT_WORD_CLICK = "game_hot_word_click";
    private View backBtn;
    private ImageButton searchBtn;
    private EditText mInput;
    private ImageView mClearText;
    private InputMethodManager mImm;
    
    private KeywordAdapter suggestionAdapter;
    private SearchSuggestionProvider suggestionProvider;
    private SearchKeywordListView suggestionListview;
    private ViewGroup hotwordLayout;

    /**
     * Starts the screen with no extras, so it opens with an empty box and the hot-word panel.
     */
    public static void actionIntent(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        // The views and adapter are created in initView before the provider and the hot-word
        // listener are registered, so their callbacks find them already in place.
        suggestionProvider = new SearchSuggestionProvider(this);
        HotwordManager.getInstance().addLoadListener(this);
    }

    private void initView() {
    	hotwordLayout = (ViewGroup)findViewById(R.id.hotword_layout);
    	suggestionListview = (SearchKeywordListView) findViewById(R.id.keyword_listview);
    	suggestionAdapter = new KeywordAdapter(this, this);
    	suggestionListview.setLayoutManager(new LinearLayoutManager(this));
    	suggestionListview.setAdapter(suggestionAdapter);
    	
        backBtn = findViewById(R.id.left_button);
        backBtn.setOnClickListener(this);

        searchBtn = (ImageButton) findViewById(R.id.right_view);
        searchBtn.setOnClickListener(this);

        mClearText = (ImageView) findViewById(R.id.search_keyword_clean);
        mClearText.setVisibility(View.GONE);
        
        mInput = (EditText)findViewById(R.id.search_keyword_input);
        
        // Focus is taken at once, but the keyboard request is posted with a 300 ms delay instead
        // of being made during onCreate.
        mInput.requestFocus();
        mInput.postDelayed(new Runnable() {
            public void run() {
                mImm.showSoftInput(mInput, 1);
            }
        }, 300);
        
        // Emptying the text fires afterTextChanged, which already hides the suggestions.
        // refreshList also clears the provider's query with null.
        mClearText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mInput.setText(null);
                mInput.setText(null);
                if (null != suggestionListview) {
        			refreshList();
        		}
            }
        });

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Empty text shows the hot-word panel and hides the clear icon and the suggestions.
            // Any other text does the reverse and sends the whole current text to the provider, so
            // each edit starts a new query.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    mClearText.setVisibility(View.GONE);
                    suggestionListview.setVisibility(View.GONE);
                    hotwordLayout.setVisibility(View.VISIBLE);
                } else {
                    mClearText.setVisibility(View.VISIBLE);
                    suggestionListview.setVisibility(View.VISIBLE);
                    hotwordLayout.setVisibility(View.GONE);
                    suggestionProvider.setQuery(s.toString());
                }
            }
        });
    }
    
    /**
     * Restores the empty-input state. The suggestionAdapter check passes once initView has run,
     * which happens before any listener that calls this can fire.
     */
    public void refreshList(){
		if(suggestionAdapter != null){
			suggestionProvider.setQuery(null);
            mClearText.setVisibility(View.GONE);
            suggestionListview.setVisibility(View.GONE);
            hotwordLayout.setVisibility(View.VISIBLE);
		}
	}

    @Override
	public void onHotwordLoadSuccess() {
    	// With null groups the method returns and the hot-word panel stays as it is.
    	List<HotwordData.HotwordGroup> groups = HotwordManager.getInstance().getGroups();
    	if(groups == null) {
    		return ;
    	}
    	// One listener serves every word view. It reads the tapped view's text, so it needs no
    	// per-word state.
    	OnClickListener hotListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v instanceof TextView){
					CharSequence key_word = ((TextView)v).getText();
					if(key_word != null){
						Map<String, String> map = new HashMap<String, String>();
				    	map.put("word", key_word.toString());
				    	PingbackSender.send(EVENT_HOT_WORD_CLICK, map);
						startResultActivity(key_word.toString(), TYPE_SEARCH_HOT_WORD);
					}
				}
			}
		};
		// i is tested before it is incremented, so with a cap of 3 the groups at i = 0, 1 and 2
		// are built and the loop breaks when i reaches 3.
		int i = 0;
    	for(HotwordData.HotwordGroup group : groups) {
    		if(i++ >= MAX_HOT_WORD_COUNT){
    			break;
    		}
    		// Each group gets its own title and flow layout. The words are added to the flow
    		// layout, and the group view is then appended to hotwordLayout.
    		View vg_group = View.inflate(this, R.layout.hotword_layout, null);
    		TextView tv_title = (TextView)vg_group.findViewById(R.id.hotword_title);
    		tv_title.setText(group.title);
    		HotwordFlowLayout wordLayout = (HotwordFlowLayout)vg_group.findViewById(R.id.hotword_flow_layout);
    		for(String str : group.words) {
    			View vg_word = View.inflate(this, R.layout.hotword_word_tv, null);
    			TextView tv_word = (TextView)vg_word.findViewById(R.id.hotword_word_tv);
    			tv_word.setText(str);
    			tv_word.setOnClickListener(hotListener);
    			wordLayout.addView(tv_word);
    		}
    		hotwordLayout.addView(vg_group);
    	}
	}


	@Override
	public void onGetRemoteKeywords(List<String> keywords,
			RemoteKeywordDoc.TopApp topApp) {
		
		// A null list empties the suggestions. setKeywords does not notify the adapter, so the
		// refresh is triggered here.
		suggestionAdapter.setKeywords(keywords);
		suggestionAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onTextClick(String text) {
		Map<String, String> map = new HashMap<String, String>();
    	map.put("word", text);
    	PingbackSender.send(EVENT_SUGGEST_WORD_CLICK, map);
		startResultActivity(text, TYPE_SEARCH_INPUT);
	}

	/**
	 * Reports EVENT_SEARCH with the type as a string, for example "2" for a hot word. It then
	 * passes the keyword, SEARCH_TYPE_APP and the source "game_folder" to the result screen.
	 * Finishing this activity keeps Back on the results screen from returning here.
	 */
	private void startResultActivity(String keyword, int type){
		
		Map<String, String> map = new HashMap<String, String>();
    	map.put("type", "" + type);
    	PingbackSender.send(EVENT_SEARCH, map);
    	
 		Intent intent = new Intent(getApplicationContext(), MultiSearchResultActivity.class);
        intent.putExtra(BUNDLE_KEY_TYPE, SearchActivity.SEARCH_TYPE_APP);
        intent.putExtra(BUNDLE_KEY_FROM, "game_folder");
        intent.putExtra(BUNDLE_KEY_KEYWORD, keyword);
        startActivity(intent);
        finish();
	}
	
    @Override
    public void onClick(View v) {

        if (v == searchBtn) {
        	// The text is trimmed before both the empty check and the search. So "  abc " searches
        	// for "abc", and input made only of spaces just shows a toast.
        	Editable editable = mInput.getText();
            if(editable == null){
            	Utils.showToast(this, "请输入搜索词", Toast.LENGTH_SHORT);
            	return;
            }
            if(TextUtils.isEmpty(editable.toString().trim())){
            	Utils.showToast(this, "请输入搜索词", Toast.LENGTH_SHORT);
            	return;
            }

           startResultActivity(editable.toString().trim(), TYPE_SEARCH_INPUT);
        } else if (v == backBtn) {
        	backGameFolder();
        }
    }

    @Override
    public void onBackPressed() {

        // The default handling runs first, and then backGameFolder opens GameFolderActivity and
        // finishes. This makes the system Back key end in the same place as backBtn.
        super.onBackPressed();
        backGameFolder();
    }

    private void backGameFolder(){
    	Intent intent = new Intent(this, GameFolderActivity.class);
    	startActivity(intent);
    	finish();
    }
}
