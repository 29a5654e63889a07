/*
 * Shows the user's uploaded collocations in a two-column grid, loaded page by page from the
 * "user/collocations" endpoint. initView sets up the grid, its spacing, the span lookup,
 * pull-to-refresh and a recycler listener, and doBusiness then shows the loading dialog and
 * requests the first page. Every response goes through the callback in getCollocation, which
 * appends items, switches between the grid and the empty view, and updates the shared page
 * counters. getMore and reload reuse that same request and differ only in how they prepare
 * isLoading, iPageNow and iPageTotal. Tapping a cell opens CollocationDetailActivity for that
 * item.
 */
package com.yn.oblerex.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.adapter.CollocationGridAdapter;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.CollocationListData;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.utils.MediaUtils;

public class StylistColloActivity extends OldBaseActivity implements
        CollocationGridAdapter.OnItemAction {
    private SwipeRefreshLayout srlCollocation;
    private RecyclerView rvCollocation;
    private CollocationGridAdapter adapter;
    private ViewGroup vgEmpty;

    /**
     * True only while a request started by getMore is in flight. It is set only in getMore and
     * cleared by every response, so it blocks a second next-page request from being sent while one
     * is pending.
     */
    private boolean isLoading;
    /**
     * iPageNow is the page the next request asks for and starts at 1. iPageTotal is the server's
     * page count and stays 0 until a successful response, so getMore does nothing before the first
     * page arrives.
     */
    private int iPageNow,iPageTotal;

    private LoadingDialog loadingDialog;

    @Override
    public int bindLayout() {
        return R.layout.activity_stylist_collo;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle parms) {
        iPageNow = 1;
        iPageTotal = 0;
        setActionbarTitle("我的搭配");
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        srlCollocation = (SwipeRefreshLayout) findViewById(R.id.srl_collocation);
        rvCollocation = (RecyclerView) findViewById(R.id.rv_collocation);
        vgEmpty = (ViewGroup) findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty)).setText("你还没有上传搭配哦~");

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        rvCollocation.setLayoutManager(layoutManager);
        rvCollocation.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Adds 8dp offsets so that the outer edges and the gap between the two columns
                // come out equal. Positions 0 and 1 form the first row and get top space. Even
                // positions are the left column and get left space. Every cell gets right and
                // bottom space, so the gap between the columns is just the left cell's 8dp right
                // offset.
                int position = parent.getChildAdapterPosition(view);
                int left = 0, right = 0, top = 0, bottom = 0;

                right = MediaUtils.dpToPx(getContext(), 8);
                bottom = MediaUtils.dpToPx(getContext(), 8);
                if (position <= 1) {
                    top = MediaUtils.dpToPx(getContext(), 8);
                }
                if (position % 2 == 0) {
                    left = MediaUtils.dpToPx(getContext(), 8);
                }
                // The adapter reads the adapter only at layout time, which is after setAdapter
                // below, so the field is no longer null when this runs.
                if (position == adapter.getItemCount() - 1) {
                    //footer
                    bottom = 0;
                    right = 0;
                    top = 0;
                    left = 0;
                }

                outRect.set(left, top, right, bottom);
            }
        });
        // Created after the decoration is added. That order is harmless because the decoration
        // first reads adapter during layout.
        adapter = new CollocationGridAdapter(getContext(), this);
        rvCollocation.setAdapter(adapter);
        // Must run after setLayoutManager, because setSpanLookUp casts the current layout manager
        // to GridLayoutManager.
        setSpanLookUp();
        srlCollocation.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        srlCollocation.setColorSchemeResources(R.color.mdBlue);
        //item回收时若接近列表末尾则加载下一页
        rvCollocation.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                int position = holder.getAdapterPosition();
                // For example, with 30 items, recycling a holder at position 20 or later calls
                // getMore. The checks inside getMore keep repeated recycles from sending repeated
                // requests.
                if (position + 10 >= adapter.getItemCount()) {
                    getMore();
                }
            }
        });

        loadingDialog = new LoadingDialog();
    }

    @Override
    public void doBusiness(Context mContext) {
        // The dialog is dismissed in the response callback of getCollocation, whether the request
        // succeeds or fails.
        loadingDialog.show(getContext());
        getCollocation();
    }

    @Override
    public void resume() {
        // If a next-page load was still pending when the screen left the foreground, the footer
        // loading indicator is shown again.
        if(isLoading){
            adapter.showLoading();
        }
    }

    @Override
    public void destroy() {

    }

    private void getCollocation() {
        new MyHttpReq(getContext(), true) {
            @Override
            public void handleResultOnUiThread(String sResult, int errorCode) {
                // Each response, success or error, dismisses the dialog, clears isLoading, hides
                // the footers and stops the refresh spinner, so the list never stays in a loading
                // state.
                loadingDialog.dismiss();
                isLoading = false;
                adapter.hideAllFoot();
                if (srlCollocation.isRefreshing()) {
                    srlCollocation.setRefreshing(false);
                }
                if (errorCode != 0) {
                    // errorCode indexes the request_error string array, so any nonzero code has to
                    // fall inside that array.
                    showToast(getResources().getStringArray(R.array.request_error)[errorCode]);
                    // The fail footer appears only when items are already shown. When the first
                    // load fails, only the toast appears.
                    if (adapter.getList().size() > 0) {
                        adapter.showFail();
                    }
                } else {
                    try {
                        Gson gson = new Gson();
                        CommonData<CollocationListData> baseResponse = gson.fromJson(sResult, new TypeToken<CommonData<CollocationListData>>() {
                        }.getType());
                        // A respCode other than 200 leaves the list and both page counters
                        // unchanged.
                        if (baseResponse.getRespCode() == 200) {
                            if (baseResponse.getData().list.size() > 0) {
                                adapter.addList(baseResponse.getData().list);
                                adapter.notifyDataSetChanged();
                            }
                            // When the list is still empty after this page, the empty view
                            // replaces the whole refresh layout.
                            if (adapter.getList().size() <= 0) {
                                vgEmpty.setVisibility(View.VISIBLE);
                                srlCollocation.setVisibility(View.GONE);
                            } else {
                                vgEmpty.setVisibility(View.GONE);
                                srlCollocation.setVisibility(View.VISIBLE);
                            }
                            // The next request asks for the page after the one returned. For a
                            // numeric page field, a response for page 2 sets iPageNow to 3.
                            iPageNow = Integer.parseInt(baseResponse.getData().page + 1 + "");
                            iPageTotal = Integer.parseInt(baseResponse.getData().totalPage + "");
                        }
                    } catch (Exception e) {
                        showToast(getResources().getString(R.string.app_bug));
                        e.printStackTrace();
                    }
                }
            }
        }.request(AppConfig.apiBaseUrl + "user/collocations", "page=" + iPageNow);
    }

    private void getMore() {
        // After the last page, iPageNow is totalPage + 1, so this check stops further requests.
        // For example, with totalPage 3, the load of page 3 sets iPageNow to 4, and 4 is not at
        // most 3.
        if (iPageNow <= iPageTotal && !isLoading) {
            isLoading = true;
            adapter.showLoading();
            getCollocation();
        }
    }

    private void reload() {
        // Resets the counters and empties the list before requesting page 1, so refreshed data is
        // not appended to the old items.
        iPageNow = 1;
        iPageTotal = 0;
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        getCollocation();
    }

    private void setSpanLookUp() {
        GridLayoutManager layoutManager = (GridLayoutManager) rvCollocation.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                // Any view type other than 1 takes a single one of the two columns.
                switch (adapter.getItemViewType(position)) {
                    //类型1占满一整行
                    case 1:
                        spanSize = 2;
                        break;
                    default:
                        break;
                }
                return spanSize;
            }
        });
    }

    @Override
    public void onClick(Collocation collocation) {
        Intent intent = new Intent(getContext(), CollocationDetailActivity.class);
        Bundle bundle = new Bundle();
        // The id is nested in a Bundle stored under the extra key "bundle", so the detail screen
        // has to read it from that nested bundle.
        bundle.putString("collocationId", collocation.collocationId);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onLongClick(Collocation collocation) {

    }

    @Override
    public void onCheckChanged(boolean isEditMode) {

    }
}
