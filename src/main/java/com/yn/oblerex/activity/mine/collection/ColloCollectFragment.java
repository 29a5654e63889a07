/*
 * Shows the user's collected collocations as a two-column grid loaded page by page from
 * user/collects, with pull-to-refresh, automatic loading near the end of the list, and a delete
 * mode that removes a selection in one request. getCollection is the only list fetch: doBusiness,
 * the error page, refresh and getMore all go through it. These paths share iPageNow, iPageTotal,
 * isLoading and iRequestSeq to decide which page to ask for and which response counts.
 * LoadingManager switches between the loading, error, empty and list views. Mode changes and
 * selection counts go to the host through OnFragmentInteractionListener, which onAttach requires,
 * and initView must run before doBusiness, which uses the adapter and loading manager built there.
 */
package com.yn.oblerex.activity.mine.collection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.CollocationListAdapter;
import com.yn.oblerex.activity.base.LoadingManager;
import com.yn.oblerex.activity.base.OldBaseFragment;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.CollocationListData;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.utils.MediaUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Activities that contain this fragment must implement the
 * {@link ColloCollectFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ColloCollectFragment extends OldBaseFragment implements
        CollocationListAdapter.OnCollocationActionListener {

    private SwipeRefreshLayout srlCollection;
    private RecyclerView rvCollection;
    private View vEmpty;
    private View vLoading;
    private View vError;

    private CollocationListAdapter adapter;

    /**
     * Next page to request. It starts at 1 and becomes the response's page + 1 after each
     * successful load.
     */
    private int iPageNow;
    /**
     * Total pages reported by the last successful response. While it is 0, getMore does nothing,
     * so paging waits for the first page to arrive.
     */
    private int iPageTotal;
    /**
     * Blocks getMore from starting a second request while one is in flight. Every response to the
     * latest request clears it.
     */
    private boolean isLoading;
    /**
     * Counts getCollection calls, so responses to older requests are ignored.
     */
    private int iRequestSeq;
    /**
     * Set by switchMode. reload uses it to reset the host's selected count to 0.
     */
    private boolean isDeleteMode;

    private LoadingManager loadingMgr;
    private OnFragmentInteractionListener mListener;

    @Override
    public int bindLayout() {
        return R.layout.fragment_collo_collect;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public String bindTitle() {
        return null;
    }

    @Override
    public void initParams(Bundle params) {
        iPageNow = 1;
        iPageTotal = 0;
    }

    @Override
    public void initView() {
        srlCollection = (SwipeRefreshLayout) mContextView.findViewById(R.id.srl_collection);
        rvCollection = (RecyclerView) mContextView.findViewById(R.id.rv_collection);
        vEmpty = mContextView.findViewById(R.id.rl_empty);
        vLoading = mContextView.findViewById(R.id.loading_page);
        vError = mContextView.findViewById(R.id.net_error_page);

        loadingMgr = new LoadingManager(getContext(), vLoading, srlCollection, vError, vEmpty);

        TextView tvEmpty = (TextView) mContextView.findViewById(R.id.tv_empty);
        tvEmpty.setText(getResources().getString(R.string.view_collocation_collect_empty));

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        rvCollection.setLayoutManager(layoutManager);
        rvCollection.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int left, right, top, bottom;

                // Each cell gets 8dp below it, and the first row, positions 0 and 1, also gets 8dp
                // above.
                bottom = MediaUtils.dpToPx(getContext(), 8.0F);
                top = 0;

                if (pos <= 1) top = MediaUtils.dpToPx(getContext(), 8.0F);

                // Even positions sit in the left column with 8dp on the outer edge and 4dp inward,
                // so two neighbours add up to an 8dp gutter that matches the edges.
                if (pos % 2 == 0) {
                    left = MediaUtils.dpToPx(getContext(), 8.0F);
                    right = MediaUtils.dpToPx(getContext(), 4.0F);
                } else {
                    left = MediaUtils.dpToPx(getContext(), 4.0F);
                    right = MediaUtils.dpToPx(getContext(), 8.0F);
                }

                // The last adapter position gets no offsets at all, overriding the values set
                // above.
                if (pos == adapter.getItemCount() - 1) {
                    top = left = right = bottom = 0;
                }

                outRect.set(left, top, right, bottom);
            }
        });

        adapter = new CollocationListAdapter(getContext(), this);
        rvCollection.setAdapter(adapter);
        setSpanLookUp();

        srlCollection.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        srlCollection.setColorSchemeResources(R.color.mdBlue);

        // Loads the next page once the recycled holder's adapter position plus 10 reaches the item count.
        // getMore's guard prevents duplicate requests.
        rvCollection.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // With 30 items, recycling the holder at position 20 gives 30 >= 30 and asks for
                // more. A holder no longer in the adapter reports -1, so it only triggers when the
                // list has 9 or fewer items.
                if ((holder.getAdapterPosition() + 10) >= adapter.getItemCount()) {
                    getMore();
                }
            }
        });

        vError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with iPageNow unchanged, after the loading manager leaves the error
                // state.
                loadingMgr.showLoading(LoadingManager.Type.Error);
                getCollection();
            }
        });
    }

    /**
     * The cast relies on the GridLayoutManager set in initView. The lookup reads the adapter's
     * view type each time a position is laid out.
     */
    private void setSpanLookUp() {
        GridLayoutManager staggeredGridLayoutManager = (GridLayoutManager) rvCollection.getLayoutManager();
        staggeredGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                int spanCount;
                // view type 1 spans the full row
                switch (viewType) {
                    case 1:
                        spanCount = 2;
                        break;
                    // Every other view type fills one of the two columns.
                    default:
                        spanCount = 1;
                        break;
                }
                return spanCount;
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // The first request uses the page 1 set in initParams.
        loadingMgr.showLoading(LoadingManager.Type.Main);
        getCollection();

        if (Build.VERSION.SDK_INT >= 21) {
            getContext().getWindow().setExitTransition(TransitionInflater.from(getContext().getApplicationContext())
                    .inflateTransition(R.transition.trans_exit_fade));
            getContext().getWindow().setReenterTransition(TransitionInflater.from(getContext().getApplicationContext())
                    .inflateTransition(R.transition.trans_enter_fade));
        }
    }

    private void getCollection() {
        // Each call takes a new sequence number. If getMore sends request 3 and reload then sends
        // 4, the response to 3 returns early, and only the response to 4 updates the list and
        // clears isLoading.
        final int seq = ++iRequestSeq;
        new MyHttpReq(getContext(), true) {
            @Override
            public void handleResultOnUiThread(String result, int errorNo) {
                if (seq != iRequestSeq) return;
                isLoading = false;
                adapter.hideFootStates();
                // The pull-to-refresh spinner stops whatever the outcome.
                if (srlCollection.isRefreshing())
                    srlCollection.setRefreshing(false);
                if (errorNo != 0) {
                    //缺省页处理
                    if (adapter.getCollocations().size() > 0) {
                        // With items already shown, a failure keeps the list and turns the
                        // adapter's foot state into a retry that calls getMore. isLoading was just
                        // cleared, so that retry passes getMore's guard.
                        loadingMgr.hideLoading(LoadingManager.Type.Main);
                        adapter.showFailure().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getMore();
                            }
                        });
                    } else {
                        // With nothing loaded, the whole page switches to the error view.
                        loadingMgr.hideLoading(LoadingManager.Type.Error);
                    }
                } else {
                    try {
                        CommonData<CollocationListData> res =
                                new Gson().fromJson(result, new TypeToken<CommonData<CollocationListData>>() {
                                }.getType());
                        // Only a 200 respCode changes the list and the page counters.
                        if ((res.getRespCode() == 200)) {
                            if (res.getData().list.size() > 0) {
                                adapter.addCollocations(res.getData().list);
                                adapter.notifyDataSetChanged();
                            }
                            // An empty page on top of an empty list shows the empty view.
                            if (adapter.getCollocations().size() <= 0) {
                                loadingMgr.hideLoading(LoadingManager.Type.Empty);
                            } else {
                                loadingMgr.hideLoading(LoadingManager.Type.Main);
                            }
                            // Page 2 of 5 sets iPageNow to 3 and iPageTotal to 5. After page 5,
                            // iPageNow is 6, which exceeds 5, so getMore stops.
                            iPageNow = res.getData().page + 1;
                            iPageTotal = res.getData().totalPage;
                        } else if (adapter.getCollocations().size() > 0) {
                            // A non-200 respCode keeps an existing list, or shows the error view
                            // when there is none.
                            loadingMgr.hideLoading(LoadingManager.Type.Main);
                        } else {
                            loadingMgr.hideLoading(LoadingManager.Type.Error);
                        }

                    } catch (Exception e) {
                        //缺省页处理
                        loadingMgr.hideLoading(LoadingManager.Type.Error);
                        // Parse failures, including a response without a data object, also show a
                        // toast and are reported.
                        showToast(getResources().getString(R.string.app_bug));
                        AppUtils.reportException(getContext(), e);
                    }

                }
            }
        }.request(new String[]{AppConfig.apiLegacyUrl + "user/collects",
                "page=" + iPageNow, "collocationType=all"});
    }

    /**
     * Deletes every selected collocation in one request. On a 200 code it leaves delete mode,
     * reloads from page 1, and lowers the locally stored user's collected count by the number
     * deleted. With nothing selected it only shows a toast.
     */
    public void deleteCollectList() {
        List<Collocation> list = adapter.getSelectedCollocations();
        final int iDelete = list.size();
        if (list.size() <= 0) {
            showToast(getResources().getString(R.string.choose_none_collection));
        } else {
            loadingMgr.showLoading(LoadingManager.Type.Main);
            StringBuilder param = new StringBuilder();
            for (Collocation collocation : list) {
                param.append("ids[]=" + collocation.collocationId + "&");
            }
            // Drops the trailing '&', so ids 7 and 9 give ids[]=7&ids[]=9. The list is non-empty
            // here, so there is always a character to remove.
            param.deleteCharAt(param.length() - 1);

            new MyHttpReq(getContext(), "singleParam") {
                @Override
                public void handleResultOnUiThread(String result, int errorNo) {
                    if (errorNo != 0) {
                        loadingMgr.hideLoading(LoadingManager.Type.Main);
                        // errorNo indexes the request_error string array to pick the message.
                        showToast(getResources().getStringArray(R.array.request_error)[errorNo]);
                    } else {
                        try {
                            int code = new JSONObject(result).getInt("code");
                            if (code == 200) {
                                // Clears the adapter's selection and tells the host to restore the
                                // normal toolbar before the list is fetched again.
                                switchMode(false, null);
                                reload();
                                BaseUser user = localDbProvider.getUser(AppUtils.getLocalToken(pref));
                                // iDelete was captured when the request was built, so the
                                // decrement matches the ids sent: 3 ids lower a count of 10 to 7.
                                user.setCollected(user.getCollected()-iDelete);
                                localDbProvider.saveUser(user);
                            } else {
                                loadingMgr.hideLoading(LoadingManager.Type.Main);
                            }
                        } catch (Exception e) {
                            loadingMgr.hideLoading(LoadingManager.Type.Main);
                            AppUtils.reportException(getContext(), e);
                        }
                    }
                }
            }.request(new String[]{AppConfig.apiBaseUrl + "user/collects/delete", param.toString()});
        }
    }

    private void getMore() {
        // Loads only while pages remain and no request is in flight. The next accepted response in
        // getCollection clears the flag.
        if (iPageNow <= iPageTotal && !isLoading) {
            isLoading = true;
            adapter.showLoading();
            getCollection();
        }
    }

    private void reload() {
        // Resetting iPageTotal to 0 blocks getMore until the new first page arrives. Clearing the
        // list before the request lets the appended response start from empty.
        iPageNow = 1;
        iPageTotal = 0;
        adapter.getCollocations().clear();
        adapter.notifyDataSetChanged();
        getCollection();
        // The selection went away with the cleared list, so in delete mode the host's count goes
        // back to 0.
        if (isDeleteMode) mListener.onDeleteNumChanged(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener throws, so while attached mListener always
        // refers to a host that implements it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen opened from onClick reports back here. An isCollected of 0 or less,
        // including a missing extra, removes that collocation from the list.
        if (resultCode == RESULT_CHANGED) {
            String cId = data.getStringExtra("collocationId");
            int state = data.getIntExtra("isCollected", 0);
            if (state <= 0) {
                adapter.removeCollocation(cId);
                // When that was the last item, the empty view is shown directly rather than
                // through loadingMgr.
                if (adapter.getCollocations().size() <= 0) {
                    vEmpty.setVisibility(View.VISIBLE);
                    srlCollection.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Entering delete mode needs the long-pressed collocation, whose id the adapter selects.
     * Leaving passes null and clears the adapter's delete mode. Both paths notify the host, which
     * swaps its toolbars.
     */
    public void switchMode(boolean isDelete, Collocation collocation) {
        isDeleteMode = isDelete;
        if (isDelete) {
            adapter.selectForDelete(collocation.collocationId);
        } else {
            adapter.exitDeleteMode();
        }
        mListener.onSwitchMode(isDelete);
    }

    @Override
    public void onLongClick(Collocation collocation) {
        switchMode(true, collocation);
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        // The count is read from the adapter's selection each time rather than kept here, so it
        // stays correct after any toggle.
        List<Collocation> list = adapter.getSelectedCollocations();
        mListener.onDeleteNumChanged(list.size());
    }

    @Override
    public void onClick(final Collocation collocation, View cover, Bitmap srcBitmap) {
        // The cover view is paired with the shared-element transition name. The detail screen is
        // started with request code 19 through this fragment, so its result comes back to
        // onActivityResult.
        AppUtils.startCollocationDetailWithFragment(getContext(), this, collocation,
                new Pair[]{new Pair(cover,
                        getResources().getString(R.string.transition_collo_surface))},
                srcBitmap, 19);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the adapter's loading state if a page request is still in flight when the
        // fragment resumes.
        if (isLoading) adapter.showLoading();
    }

    /**
     * onSwitchMode carries mode changes and onDeleteNumChanged the selected count that the host
     * shows on its delete toolbar.
     */
    public interface OnFragmentInteractionListener {
        void onSwitchMode(boolean isDelete);

        void onDeleteNumChanged(int num);

        void onLoad(boolean isEmpty, int position);
    }
}
