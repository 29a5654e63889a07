/*
 * Backs a two-tab pager of collection fragments and passes delete-mode commands to whichever
 * fragment is live at a tab. getItem only builds new fragments. instantiateItem records the
 * fragment that is actually attached, so exitDeleteMode and deleteSelected reach the page on
 * screen, including one the FragmentManager restored.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.yn.oblerex.activity.mine.collection.ColloCollectFragment;
import com.yn.oblerex.activity.mine.collection.SingleCollectFragment;

/**
 * 收藏页的两个标签:搭配、单品
 */
public class CollectionPagerAdapter extends FragmentPagerAdapter {

    private String[] titles = {"搭配", "单品"};
    /**
     * instantiateItem fills each slot, and a slot stays null until its tab is first attached; the
     * commands below then do nothing, because null fails both instanceof tests. Its length of 2
     * must match titles.
     */
    private Fragment[] pages = new Fragment[2];

    public CollectionPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 yields the collocation list and any other position yields the single-item
        // list.
        return position == 0 ? new ColloCollectFragment() : new SingleCollectFragment();
    }

    /**
     * 记下实际使用的页面(恢复时由 FragmentManager 给出,而非 getItem)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * position must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException, here and in
     * deleteSelected.
     */
    public void exitDeleteMode(int position) {
        if (pages[position] instanceof ColloCollectFragment) {
            ((ColloCollectFragment) pages[position]).switchMode(false, null);
        } else if (pages[position] instanceof SingleCollectFragment) {
            ((SingleCollectFragment) pages[position]).switchMode(false, null);
        }
    }

    public void deleteSelected(int position) {
        if (pages[position] instanceof ColloCollectFragment) {
            ((ColloCollectFragment) pages[position]).deleteCollectList();
        } else if (pages[position] instanceof SingleCollectFragment) {
            ((SingleCollectFragment) pages[position]).deleteItemList();
        }
    }

    public void onLoadSucceeded(int position) {
    }

    public void onLoadFailed(int position) {
    }
}
