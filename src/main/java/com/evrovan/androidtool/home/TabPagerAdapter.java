package com.evrovan.androidtool.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pager adapter whose pages are fragments added as class plus arguments, in tab order. */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<Class<? extends Fragment>> classes = new ArrayList<>();
    private final List<Bundle> args = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public void addTab(Class<? extends Fragment> clazz, Bundle arguments) {
        classes.add(clazz);
        args.add(arguments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
    }

    @Override
    public int getCount() {
        return classes.size();
    }
}
