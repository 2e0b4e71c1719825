package com.evrovan.androidtool.view.observablescrollview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/** FragmentStatePagerAdapter that remembers the fragment at each live position, so callers can reach the page fragments through getItemAt. */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> pages = new SparseArray<>();

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        return createItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The state adapter may hand back a fragment restored from saved state instead of calling
        // getItem, so the cache is filled here.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            pages.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the fragment currently alive at position, or null when it has not been created or
     * has been destroyed.
     */
    public Fragment getItemAt(int position) {
        return pages.get(position);
    }

    protected abstract Fragment createItem(int position);
}
