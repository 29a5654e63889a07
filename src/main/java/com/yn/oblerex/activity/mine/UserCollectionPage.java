/*
 * Shows the user's collected collocations in a two-column grid backed by the static list
 * OblerexApplication.lstCollectedCollocation. initView resets paging and fetches page 1. Each
 * successful response merges its items into the shared list, binds or refreshes the adapter and
 * switches between the empty view and the grid. It then requests the next page until currentPage
 * passes totalPage. A failed request shows the error view, whose click retries the same page, and
 * resumeView redraws from the shared list.
 */
package com.yn.oblerex.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.LoginActivity;
import com.yn.oblerex.adapter.CollectionGridAdapter;
import com.yn.oblerex.core.BaseApplication;
import com.yn.oblerex.core.OblerexApplication;
import com.yn.oblerex.entity.Collocation;
import com.yn.oblerex.entity.CollocationListData;
import com.yn.oblerex.entity.CommonResponse;
import com.yn.oblerex.net.OkHttpRequest;
import com.yn.oblerex.utils.ImageUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserCollectionPage extends CollectionPage{

    private RelativeLayout rlNoCollection;
    private RecyclerView rvCollection;
    
    private CollectionGridAdapter adapter;
    
    /**
     * Next page to request, starting at 1; advanced only after a 200 reply, so a retry after a
     * failure asks for the same page again.
     */
    private int currentPage;
    /**
     * Page count from the last reply; 0 until one arrives.
     */
    private int totalPage;

    public UserCollectionPage(Context context, Fragment fragment,
                           View viewMain, View viewLoading, View viewFail) {
    	super(context, fragment, viewMain, viewLoading, viewFail);
    }

    @Override
    protected void initView() {
    	currentPage=1;
    	totalPage=0;
    	
    	rvCollection=(RecyclerView) mViewMain.findViewById(R.id.rv_collection);
    	rlNoCollection=(RelativeLayout) mViewMain.findViewById(R.id.rl_no_collection);
    	
        // Two columns per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        rvCollection.setLayoutManager(layoutManager);
        
        getCollectCollocationList();

        rvCollection.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                Log.v("UserPage", "the adapter position is " + rvCollection.getChildAdapterPosition(view));
                // Adds an 8 dp gap to the right and bottom of every cell, converted to pixels for
                // the device.
                outRect.set(0, 0, ImageUtils.dip2px(mContext, 8), ImageUtils.dip2px(mContext, 8));
            }
        });
    }

    @Override
    protected void resumeView() {
    	// Redraws whatever is shown, then picks the view from the shared list size; while the list
    	// is null (no successful load yet) visibility is left as it is.
    	if(adapter!=null)
    		adapter.notifyDataSetChanged();
        if(OblerexApplication.lstCollectedCollocation!=null){
        	if(OblerexApplication.lstCollectedCollocation.size()>0)
        		showCollectionList();
        	else
        		showNoCollection();
        }
    }

    private void showNoCollection() {
        mViewMain.setVisibility(View.VISIBLE);
        mViewError.setVisibility(View.GONE);
        rlNoCollection.setVisibility(View.VISIBLE);
        rvCollection.setVisibility(View.GONE);
    }

    private void showCollectionList(){
        mViewMain.setVisibility(View.VISIBLE);
        mViewError.setVisibility(View.GONE);
        rlNoCollection.setVisibility(View.GONE);
        rvCollection.setVisibility(View.VISIBLE);
    }
    
    private void showFail(){
        mViewMain.setVisibility(View.GONE);
        mViewError.setVisibility(View.VISIBLE);
        // Each failure sets a new listener; the retry uses the unchanged currentPage.
        mViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCollectCollocationList();
            }
        });
    }
    private void getCollectCollocationList() {
		showWaitDlg();
		new OkHttpRequest(){
			
			@Override
			public void handleResult(String result,int errorCode) {
				hideWaitDlg();
				if (errorCode != 0) {		
					showFail();
				} else {
					int status = 0;
					try {
						Gson gson=new Gson();
						Type type=new TypeToken<CommonResponse<CollocationListData>>(){}.getType();
						CommonResponse<CollocationListData> data=gson.fromJson(result, type);
						
						status=data.getCode();
						if(status==200){
							// The shared list is created on the first successful reply and then
							// kept across pages and visits.
							if(OblerexApplication.lstCollectedCollocation==null)
								OblerexApplication.lstCollectedCollocation=new ArrayList<>();
							for(Collocation item : data.getData().list){
								// Items that contains reports present, as judged by
								// Collocation.equals, are skipped, so reloading a page does not
								// duplicate entries.
								if(!OblerexApplication.lstCollectedCollocation.contains(item))
									OblerexApplication.lstCollectedCollocation.add(item);
							}
							// The adapter is created and given the shared list only on the first
							// success; later pages just notify it.
							if (adapter == null) {
								adapter = new CollectionGridAdapter(mContext);
								rvCollection.setAdapter(adapter);
								adapter.setCollocationList(OblerexApplication.lstCollectedCollocation);
							}else
								adapter.notifyDataSetChanged();
							
							 if (OblerexApplication.lstCollectedCollocation.size() < 1) {
				                    showNoCollection();
				                } else {
				                    showCollectionList();
				                }
							 
							// keep loading until every page has been fetched
							currentPage++;
							// With totalPage 3, page 1 sets currentPage to 2 and fetches again,
							// page 3 sets it to 4 and stops; with totalPage 0 or 1 only one
							// request is made.
							totalPage=data.getData().totalPage;
							if(currentPage<=totalPage)
								getCollectCollocationList();
						}else if(status==5001){
							// After 100 ms the login screen is started from this page's context
							// and removeAll is called on the application.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mContext.startActivity(new Intent(mContext, LoginActivity.class));
									((BaseApplication)OblerexApplication.getContext()).removeAll();
								}
							}, 100);
						}
					} catch (Exception e) {
						// Parse errors, such as a null data field, show the error view; any code
						// other than 200 or 5001 changes no view.
						e.printStackTrace();
						showFail();	
					}

				}
			}
			
		}.execute("http://api.shop.example/Api/User/collectCollocationList","page="+currentPage);

	}	
}
