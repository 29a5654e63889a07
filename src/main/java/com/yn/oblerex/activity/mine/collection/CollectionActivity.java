/*
 * Hosts the collection screen: a tab strip over a non-swipeable pager whose pages come from
 * CollectionPagerAdapter, with a normal toolbar and a delete toolbar that replace each other. The
 * page fragments report through their listener interfaces: onSwitchMode swaps the toolbars, locks
 * paging and hides the tabs, onDeleteNumChanged updates the selected-count title, and onLoad
 * forwards a load result to the adapter for that page. Toolbar actions flow back the other way,
 * calling the adapter with the pager's current item, so the close and delete actions act on the
 * visible page. switchMode ends by rebuilding the menu, and the delete item shows only in delete
 * mode.
 */
package com.yn.oblerex.activity.mine.collection;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.yn.oblerex.R;
import com.yn.oblerex.adapter.CollectionPagerAdapter;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.view.NoScrollViewPager;

public class CollectionActivity extends OldBaseActivity implements ColloCollectFragment.OnFragmentInteractionListener,
        SingleCollectFragment.OnFragmentInteractionListener {

    private TabLayout tabCollect;
    private NoScrollViewPager vpCollect;
    private Toolbar toolbarDel;
    private View vStatusBar;
    private TextView tvDelete;

    private CollectionPagerAdapter pagerAdapter;
    private boolean isDeleteMode;

    @Override
    public int bindLayout() {
        return R.layout.activity_collection;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void initView() {
        // getSupportActionBar is used directly, so the base class must have installed toolbar as
        // the action bar before initView runs.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbarDel = (Toolbar) findViewById(R.id.toolbar_delete);
        tvDelete = (TextView) findViewById(R.id.tv_title_delete);
        vStatusBar = findViewById(R.id.v_status_bar);

        tabCollect = (TabLayout) findViewById(R.id.tab_collect);
        vpCollect = (NoScrollViewPager) findViewById(R.id.vp_collect);
        toolbarDel.setNavigationIcon(R.mipmap.md_nav_close_white);
    }

    @Override
    public void doBusiness(Context mContext) {
        // On API 21 and above the window fades out when another activity starts and fades back in
        // on return.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setExitTransition(TransitionInflater.from(getApplicationContext())
                    .inflateTransition(R.transition.trans_exit_fade));
            getWindow().setReenterTransition(TransitionInflater.from(getApplicationContext())
                    .inflateTransition(R.transition.trans_enter_fade));
        }

        pagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager(),
                getContext());
        vpCollect.setAdapter(pagerAdapter);
        // setupWithViewPager builds one tab per adapter page from its titles and keeps the
        // selected tab and page in sync.
        tabCollect.setupWithViewPager(vpCollect);
    }

    @Override
    public void onSwitchMode(boolean isDelete) {
        switchMode(isDelete);
    }

    /**
     * Mirrors the fragment's mode on the activity's toolbars and records it in isDeleteMode, which
     * onCreateOptionsMenu reads.
     */
    private void switchMode(boolean delete) {
        isDeleteMode = delete;

        if (delete) {
            // Paging is locked so the selection stays on one page, because the close icon and the
            // delete action both address vpCollect.getCurrentItem().
            vpCollect.setPagingEnabled(false);
            toolbarDel.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
            tabCollect.setVisibility(View.INVISIBLE);

            // The delete toolbar becomes the action bar so the menu, including the delete item, is
            // inflated into it. Its title is cleared afterwards because setSupportActionBar shows
            // the activity title.
            setSupportActionBar(toolbarDel);
            toolbarDel.setTitle("");
            toolbarDel.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pagerAdapter.exitDeleteMode(vpCollect.getCurrentItem());
                }
            });

            // Starts at 1 because the collocation fragment selects the long-pressed item as it
            // enters delete mode.
            tvDelete.setText("1");
            vStatusBar.setBackgroundColor(getResources().getColor(R.color.mdBlack));
        } else {
            vpCollect.setPagingEnabled(true);
            toolbarDel.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            tabCollect.setVisibility(View.VISIBLE);

            setSupportActionBar(toolbar);
            // setSupportActionBar rebinds the navigation click, so the back listener is set again
            // after it.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            vStatusBar.setBackgroundColor(getResources().getColor(R.color.mdWhiteGrey));
        }
        // Makes the framework call onCreateOptionsMenu again for whichever toolbar is now the
        // action bar.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_collect, menu);
        MenuItem item = menu.findItem(R.id.action_delete);

        if (isDeleteMode) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Deletes the selection on the visible page. The item is then passed on to super as
            // well.
            pagerAdapter.deleteSelected(vpCollect.getCurrentItem());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoad(boolean isEmpty, int position) {
        // isEmpty picks which adapter callback receives the page position, and the adapter decides
        // what each one does.
        if (isEmpty) {
            pagerAdapter.onLoadSucceeded(position);
        } else {
            pagerAdapter.onLoadFailed(position);
        }
    }

    @Override
    public void onDeleteNumChanged(int num) {
        // num + "" turns the count into the title text, so 3 selected items show "3".
        tvDelete.setText(num + "");
    }

    @Override
    public void destroy() {

    }

    @Override
    public void resume() {

    }

}
