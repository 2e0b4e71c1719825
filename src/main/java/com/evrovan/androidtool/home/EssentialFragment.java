package com.evrovan.androidtool.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.androidtool.fragment.BaseFragment;

/**
 * Home tab page with the must-have apps list. Arguments: "group_id" (default 0) and "page_key"
 * (default "essential").
 */
public class EssentialFragment extends BaseFragment {

    private EssentialListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mListView = new EssentialListView(getActivity());
        return mListView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String pageKey = args != null ? args.getString("page_key", "essential") : "essential";
        int groupId = args != null ? args.getInt("group_id", 0) : 0;
        mListView.setup(pageKey, this);
        // Setting the group starts the first load.
        mListView.setGroupId(groupId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView = null;
    }
}
