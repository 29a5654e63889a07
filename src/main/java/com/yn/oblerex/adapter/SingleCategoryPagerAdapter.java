/*
 * Supplies one SinglePageFragment per SingleCategory to a ViewPager, titled with the category's
 * name. Each fragment gets its category, a flag marking the first page, this adapter as its
 * callback, and the search key when one is set; load-complete reports from the fragments go on to
 * the OnFirstPageLoadedListener. setCategories and setSearchKey only store values, and
 * clearChildren triggers a refresh whose effect depends on the dynamicPages and clearChildren
 * flags.
 */
package com.yn.oblerex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.yn.oblerex.activity.single.SinglePageFragment;
import com.yn.oblerex.data.bean.SingleCategory;

import java.util.List;

public class SingleCategoryPagerAdapter extends FragmentStatePagerAdapter implements SinglePageFragment.Callback {

    private List<SingleCategory> categories;
    private boolean clearChildren;
    private boolean dynamicPages;
    private String searchKey;
    private OnFirstPageLoadedListener firstPageListener;

    public SingleCategoryPagerAdapter(
            FragmentManager fragmentManager,
            boolean dynamicPages,
            OnFirstPageLoadedListener listener) {
        super(fragmentManager);
        this.dynamicPages = dynamicPages;
        this.firstPageListener = listener;
    }

    public SingleCategoryPagerAdapter(
            FragmentManager fragmentManager,
            boolean dynamicPages,
            boolean clearChildren,
            OnFirstPageLoadedListener listener) {
        super(fragmentManager);
        this.dynamicPages = dynamicPages;
        this.clearChildren = clearChildren;
        this.firstPageListener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // With dynamicPages, every existing fragment is reported as gone on notifyDataSetChanged,
        // so the pager rebuilds all pages through getItem; otherwise existing pages are kept.
        return dynamicPages ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        // Zero pages until setCategories supplies a list.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Fragment getItem(int position) {

        if (clearChildren) {
            // Drops any child data held on the category so that the new fragment starts without
            // it.
            categories.get(position).setChild(null); // flush
        }

        SinglePageFragment fragment;
        if (searchKey == null) {
            fragment = new SinglePageFragment();
            // Only position 0 is flagged as the first page.
            fragment.setParams(categories.get(position), position == 0, this);
        } else {
            fragment = new SinglePageFragment();
            fragment.setParams(categories.get(position), position == 0, this);
            fragment.setSearchKey(searchKey);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    public void setCategories(List<SingleCategory> categories) {
        this.categories = categories;
    }

    public void clearChildren() {
        notifyDataSetChanged();
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    public void onLoadCompleted() {
        if (firstPageListener != null) {
            firstPageListener.onFirstPageLoadComplete();
        }
    }

    public interface OnFirstPageLoadedListener {
        void onFirstPageLoadComplete();
    }
}
