/*
 * Pages a fixed set of ready-made views, each paired with a title, through a ViewPager.
 * Instantiation adds a view to the container and destruction only detaches it, so the same view
 * comes back when its page returns.
 */
package com.yn.oblerex.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TitledPagerAdapter extends PagerAdapter {

    List<Page> pages = new ArrayList<>();

    public TitledPagerAdapter(List<Page> pages) {
        this.pages = pages;
    }

    public View createPage(ViewGroup container, int position) {
        View view = null;
        try {
            view = pages.get(position).view;
            // Adds the page at full width and content height.
            container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            view = null;
        }

        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so identity is enough.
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

    public static class Page {
        public View view;
        public String title;

        public Page(View view, String title) {
            this.view = view;
            this.title = title;
        }
    }
}
