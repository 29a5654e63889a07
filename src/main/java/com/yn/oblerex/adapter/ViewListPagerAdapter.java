/*
 * Pages a list of ready-made views through a ViewPager, each filling the pager in both directions.
 * The views stay in the caller's list; instantiation attaches one to the container and destruction
 * only detaches it, so a page shown again reuses its view.
 */
package com.yn.oblerex.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    List<View> pages = new ArrayList<>();

    public ViewListPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    public View createPage(ViewGroup container, int position) {
        View view = null;
        try {
            view = pages.get(position);
            container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            view = null;
        }

        return view;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
