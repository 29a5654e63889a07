/*
 * Lists the stylists the user follows, paged from the "user/focus" endpoint into a RecyclerView
 * with an empty-state view. Loading works as in the fans screen: a first request from doBusiness,
 * then getMore triggered by recycled rows near the end, guarded by isLoading and the page numbers
 * the server returns. Tapping a row opens StylistActivity for a result. If that screen reports
 * RESULT_FOLLOW_CHANGED, reload clears the list and fetches again from page 1. Tapping the
 * adapter's failure row retries the next page through getMore.
 */
package com.yn.oblerex.activity.mine;

import android.content.Context;
import android.content.Intent;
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
import com.yn.oblerex.activity.stylist.StylistActivity;
import com.yn.oblerex.adapter.FocusStylistAdapter;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.bean.FocusStylist;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.PageData;
import com.yn.oblerex.data.bean.Stylist;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.utils.MediaUtils;

public class FollowActivity extends OldBaseActivity implements FocusStylistAdapter.OnViewAction
{
    //我的关注
    private RecyclerView rvFollow;
    //创建适配器
    private FocusStylistAdapter adapter;
    private boolean isLoading;
    /**
     * Starts at page 1. iPageTotal starts at 0, so getMore cannot fire until the first reply sets
     * a real total.
     */
    private int iPageNow = 1;
    private int iPageTotal = 0;
    private LoadingDialog loadingDialog;
    private ViewGroup vgEmpty;

    @Override
    public int bindLayout() {
        return R.layout.activity_follow;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle parms) {
        setActionbarTitle("我的关注");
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
        rvFollow =  (RecyclerView) findViewById(R.id.rv_follow);
        vgEmpty = (ViewGroup) findViewById(R.id.rl_empty);
        TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvEmpty.setText("你还没有关注搭配师哦");
        //创建LinearLayoutManager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        //给recyclerView配对layoutManager，也可以设置GridView
        rvFollow.setLayoutManager(layoutManager);
        //设置ItemDecoration装饰类
        rvFollow.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Unlike the fans list, every row gets an 8dp top gap, which spaces all the stylist
            // cards evenly.
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //为item view设置偏移量,实现分隔线的效果
                outRect.set(0, MediaUtils.dpToPx(getContext(),8.0f), 0, 0);
            }
        });

        //创建适配器
        adapter = new FocusStylistAdapter(getContext(),this);
        //给recyclerView配对adapter
        rvFollow.setAdapter(adapter);
        rvFollow.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Same prefetch rule as the fans list: a recycled row within ten of the item count
                // asks for the next page.
                if (holder.getAdapterPosition() + 10 >= adapter.getItemCount()) {
                    getMore();
                }
            }
        });
        loadingDialog = new LoadingDialog();
    }

    @Override
    public void doBusiness(Context mContext) {
        loadingDialog.show(getContext());
        getFocus();
    }

    @Override
    public void resume() {
        // Restores the loading footer if a request was still pending when the activity resumed.
        if (isLoading){
            adapter.showLoading();
        }
    }

    @Override
    public void destroy() {

    }
    private void getFocus(){
        // Sends page=iPageNow to the follow endpoint; the override below handles the reply, with
        // requestError 0 meaning success.
        new MyHttpReq(getContext(), true)
        {


            @Override
            public void handleResultOnUiThread(String result, int requestError) {
                loadingDialog.dismiss();
                // Clearing the flag and the footers first lets any outcome be followed by another
                // page request.
                isLoading = false;
                adapter.hideAllFoot();
                if (requestError != 0)
                {
                    showToast(getResources().getStringArray(R.array.request_error)[requestError]);
                    // With rows already shown, a failure row is added so the user can tap to retry
                    // through onFailClick.
                    if (adapter.getList().size()>0)
                        adapter.showFail();
                }
                else
                {
                    try
                    {
                        Gson gson = new Gson();
                        CommonData<PageData<FocusStylist>> itemList = gson.fromJson(result, new TypeToken<CommonData<PageData<FocusStylist>>>(){}.getType());
                        // Replies with a code other than 200 are ignored, with no toast and no
                        // change to the page numbers.
                        if (itemList.getRespCode() == 200)
                        {
                            if (itemList.getData().getList().size() > 0){
                                adapter.addList(itemList.getData().getList());
                                adapter.notifyDataSetChanged();
                            }
                            // The empty view is chosen from the adapter's full list, so it shows
                            // only when nothing has loaded at all.
                            if (adapter.getList().size() <= 0)
                            {
                                vgEmpty.setVisibility(View.VISIBLE);
                                rvFollow.setVisibility(View.GONE);
                            }
                            else
                            {
                                vgEmpty.setVisibility(View.GONE);
                                rvFollow.setVisibility(View.VISIBLE);
                            }
                            // Example: a reply for page 1 of 4 sets iPageNow to 2 and iPageTotal
                            // to 4, so three more pages can be fetched.
                            iPageNow = itemList.getData().getPage() + 1;
                            iPageTotal = itemList.getData().getTotalPage();
                        }
                    }
                    catch (Exception e)
                    {
                        showToast(getResources().getString(R.string.app_bug));
                        e.printStackTrace();
                    }
                }
            }
        }.request(AppConfig.apiBaseUrl + "user/focus","page="+iPageNow);
    }
    private void getMore() {
        // Both conditions must hold: pages remain and no request is pending. Otherwise the call
        // does nothing.
        if (iPageNow <= iPageTotal && !isLoading)
        {
            isLoading = true;
            adapter.showLoading();
            getFocus();
        }
    }

    @Override
    public void onClick(FocusStylist focusStylist) {
        // The followed stylist is passed as the "stylist" extra, which putExtra accepts only for
        // Parcelable or Serializable values.
        Stylist stylist = focusStylist.stylist();
        Intent intent = new Intent(getContext(), StylistActivity.class);
        intent.putExtra("stylist",stylist);
        // The request code is matched in onActivityResult to decide whether the list must be
        // reloaded.
        startActivityForResult(intent, REQUEST_STYLIST);
    }

    @Override
    public void onFailClick() {
        // Retrying goes through getMore, so it is skipped while a load is pending or once every
        // page has been fetched.
        getMore();
    }

    /**
     * Drops all rows and page state, then fetches the first page. Unlike doBusiness, no loading
     * dialog is shown, and isLoading is not set.
     */
    private void reload(){
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        // Resetting the total to 0 blocks getMore until the new first page reports its total.
        iPageNow = 1;
        iPageTotal = 0;

        getFocus();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_STYLIST){
            //搭配师页面要求刷新关注列表
            if(resultCode == StylistActivity.RESULT_FOLLOW_CHANGED){
                reload();
            }
        }
    }
}
