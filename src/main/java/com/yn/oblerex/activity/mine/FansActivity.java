/*
 * Shows the user's fans as a paged RecyclerView list loaded from the "user/fans" endpoint, with
 * the fan count from the launching intent shown as a subtitle. doBusiness shows the loading dialog
 * and requests the first page. After that, whenever a recycled row is within ten positions of the
 * adapter's item count, getMore asks for the next page. isLoading, iPageNow and iPageTotal are
 * shared between getMore and the response handler: getMore sets isLoading, and each response
 * clears it and stores the page numbers the server returned. After a successful reply, an
 * empty-state view replaces the list if the adapter holds no items.
 */
package com.yn.oblerex.activity.mine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.FansAdapter;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.bean.Fans;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.PageData;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.utils.MediaUtils;

public class FansActivity extends OldBaseActivity implements FansAdapter.OnViewAction
{
    //我的粉丝
    private RecyclerView rvFans;
    //创建适配器
    private FansAdapter adapter;
    /**
     * Keeps paging requests from overlapping: getMore sets it and every response clears it. The
     * first request from doBusiness does not set it.
     */
    private boolean isLoading;
    /**
     * Next page to ask for. It defaults to 0, so the first request sends page=0; after each
     * successful reply it becomes the server's page plus one.
     */
    private int iPageNow;
    /**
     * Last page reported by the server; getMore keeps paging only while iPageNow is not past it.
     */
    private int iPageTotal;
    private LoadingDialog loadingDialog;
    private ViewGroup vgEmpty;
    /**
     * Fan count from the "fans" intent extra, used only as subtitle text.
     */
    private int fans;

    @Override
    public int bindLayout() {
        return R.layout.activity_fans;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle parms) {
        setActionbarTitle("我的粉丝");
        // Falls back to 0 when the launching intent carries no "fans" extra.
        fans = getIntent().getIntExtra("fans",0);
    }

    @Override
    public void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rvFans =  (RecyclerView) findViewById(R.id.rv_fans);
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        vgEmpty = (ViewGroup) findViewById(R.id.rl_empty);
        TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvEmpty.setText("暂时还没有粉丝关注");
        tvSubTitle.setText(fans+"");
        //创建LinearLayoutManager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        //给recyclerView配对layoutManager，也可以设置GridView
        rvFans.setLayoutManager(layoutManager);
        //设置ItemDecoration装饰类
        rvFans.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //获取item view的位置position，可用来根据postion分别指定不同的Decoration，省略
                int pos = parent.getChildAdapterPosition(view);
                //为item view设置偏移量,实现分隔线的效果
                if (pos == 0) {
                    outRect.set(0, MediaUtils.dpToPx(getContext(),8.0f), 0, 0);
                }
            }
        });

        //创建适配器
        adapter = new FansAdapter(getContext(),this);
        //给recyclerView配对adapter
        rvFans.setAdapter(adapter);
        rvFans.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Prefetches near the end: with 30 items, recycling the holder at position 20
                // gives 20 + 10 >= 30 and calls getMore, which ignores the call if a load is
                // running or no pages remain.
                if (holder.getAdapterPosition() + 10 >= adapter.getItemCount()) {
                    getMore();
                }
            }
        });
        loadingDialog = new LoadingDialog();
    }

    @Override
    public void doBusiness(Context mContext) {
        // The dialog appears only for the first load; every response dismisses it.
        loadingDialog.show(getContext());
        getFans();
    }

    @Override
    public void resume() {
        // Brings back the loading footer if a page request was still in flight when the screen
        // left the foreground.
        if (isLoading){
            adapter.showLoading();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onFailClick() {

    }
    private void getMore() {
        // Example: after the server reports page 2 of 3, iPageNow is 3 and iPageTotal is 3, so one
        // more request is allowed; after page 3, iPageNow is 4 and paging stops.
        if (iPageNow <= iPageTotal && !isLoading) {
            isLoading = true;
            adapter.showLoading();
            getFans();
        }
    }
    private void getFans(){
        // Posts page=iPageNow to the fans endpoint; the anonymous override below receives the raw
        // JSON and an error code, where 0 means success.
        new MyHttpReq(getContext(), true)
        {


            @Override
            public void handleResultOnUiThread(String result, int requestError) {
                loadingDialog.dismiss();
                // Both flags are reset before branching, so success, failure or a parse error all
                // leave no loading footer and allow another getMore.
                isLoading = false;
                adapter.hideAllFoot();
                if (requestError != 0)
                {
                    // A non-zero requestError is used as an index into the request_error string
                    // array to choose the toast text.
                    showToast(getResources().getStringArray(R.array.request_error)[requestError]);
                    // The retry footer only makes sense below existing rows; on a failed first
                    // load, the toast alone reports the error.
                    if (adapter.getList().size()>0)
                        adapter.showFail();
                }
                else
                {
                    try
                    {
                        Gson gson = new Gson();
                        CommonData<PageData<Fans>> itemList = gson.fromJson(result, new TypeToken<CommonData<PageData<Fans>>>(){}.getType());
                        // Any other response code is dropped without a message, and the page
                        // numbers stay as they were.
                        if (itemList.getRespCode() == 200)
                        {
                            // Pages with no items are not appended, but the page numbers below
                            // still advance.
                            if (itemList.getData().getList().size() > 0){
                                adapter.addList(itemList.getData().getList());
                                adapter.notifyDataSetChanged();
                            }
                            // The empty state depends on everything the adapter holds, not on this
                            // page, so an empty later page keeps the list visible.
                            if (adapter.getList().size() <= 0)
                            {
                                vgEmpty.setVisibility(View.VISIBLE);
                                rvFans.setVisibility(View.GONE);
                            }
                            else
                            {
                                vgEmpty.setVisibility(View.GONE);
                                rvFans.setVisibility(View.VISIBLE);
                            }
                            iPageNow = itemList.getData().getPage() + 1;
                            iPageTotal = itemList.getData().getTotalPage();
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception while parsing or reading the reply, including a missing
                        // data field, ends here, and the page numbers are not advanced.
                        showToast(getResources().getString(R.string.app_bug));
                        e.printStackTrace();
                    }
                }
            }
        }.request(AppConfig.apiBaseUrl + "user/fans","page="+iPageNow);
    }
}
