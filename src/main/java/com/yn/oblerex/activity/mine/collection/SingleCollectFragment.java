/*
 * Shows the user's collected items as a paged two-column grid and lets the user select and delete
 * them. getItem requests one page at a time from the collects endpoint, appends the results to the
 * adapter and records the next page and the total page count. getMore and the recycler listener
 * fetch further pages, while reload and pull-to-refresh restart from page 1. A sequence counter
 * lets only the newest request's response take effect. Long-press enters delete mode through
 * switchMode, selection counts and mode changes go to the host activity's listener, and
 * deleteItemList posts the selected ids and then reloads.
 */
package com.yn.oblerex.activity.mine.collection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingManager;
import com.yn.oblerex.activity.base.OldBaseFragment;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.activity.single.SingleDetailsActivity;
import com.yn.oblerex.adapter.CollectAdapter;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.data.bean.PageData;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.utils.MediaUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SingleCollectFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class SingleCollectFragment extends OldBaseFragment implements CollectAdapter.ItemSelectListener,
		IntentConst {

	/**
	 * True from a long-press until switchMode(false); reload uses it to decide whether to reset
	 * the host's selected count.
	 */
	private boolean isDeleteMode;

	/**
	 * iPageNow is the next page to request and iPageTotal the last page the server reported;
	 * iPageTotal is 0 until the first response, which keeps getMore idle until then.
	 */
	private int iPageNow, iPageTotal;
	/**
	 * Set by getMore and cleared by the current response, so scrolling cannot start a second page
	 * request while one is running.
	 */
	private boolean isLoading;
	/**
	 * Counts getItem calls, so responses to older requests are ignored.
	 */
	private int iRequestSeq;

	private SwipeRefreshLayout srlItem;
	private RecyclerView rvItem;

	private View vEmpty, vError, vLoading;

	private LoadingManager loadingMgr;

	private CollectAdapter adapter;

	private OnFragmentInteractionListener mListener;

	public SingleCollectFragment() {

	}

	/**
	 * Reports the adapter's current selected count to the host; the select-all flag itself is not
	 * used.
	 */
	@Override
	public void onCheckChangled(boolean isSelectedAll) {
		mListener.onDeleteNumChanged(adapter.getSelectedItems().size());
	}

	@Override
	public void onClick(Item item) {
		// Opens the detail screen with the item id in a nested bundle; its result comes back to
		// onActivityResult under REQUEST_DETAILS.
		Intent intent = new Intent(getContext(), SingleDetailsActivity.class);
		Bundle data = new Bundle();
		data.putString("item_id", item.itemTbid);
		intent.putExtra("bundle", data);
		startActivityForResult(intent, REQUEST_DETAILS);
	}

	@Override
	public void onLongClick(Item item) {
		switchMode(true, item);
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_single_collect;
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
	public void initParams(Bundle bundle) {
		iPageNow = 1;
		iPageTotal = 0;
	}

	@Override
	public void initView() {
		srlItem = (SwipeRefreshLayout) mContextView.findViewById(R.id.srl_collection);
		rvItem = (RecyclerView) mContextView.findViewById(R.id.rv_collection);

		vEmpty = mContextView.findViewById(R.id.rl_empty);
		vError = mContextView.findViewById(R.id.net_error_page);
		vLoading = mContextView.findViewById(R.id.loading_page);

		loadingMgr = new LoadingManager(getContext(), vLoading, srlItem, vError, vEmpty);

		TextView tvEmpty = (TextView) mContextView.findViewById(R.id.tv_empty);
		tvEmpty.setText(getResources().getString(R.string.view_single_collect_empty));

		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
		rvItem.setLayoutManager(layoutManager);
		// Spaces the grid cells: even positions (left column) get 8dp outside and 4dp inside, odd
		// positions the reverse, so the gap between columns is also 8dp (4 + 4). Example: position
		// 0 gets left 8, top 8, right 4, bottom 8 dp; position 3 gets left 4, top 0, right 8,
		// bottom 8 dp.
		rvItem.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				int position = parent.getChildAdapterPosition(view);

				int left = 0;
				int top = 0;
				int right = 0;
				int bottom = MediaUtils.dpToPx(getContext(), 8.0F);

				// Only the first row (positions 0 and 1) gets a top margin; later rows rely on the
				// bottom margin of the row above.
				if (position <= 1) {
					top = MediaUtils.dpToPx(getContext(), 8.0F);
				}

				if (position % 2 == 0) {
					left = MediaUtils.dpToPx(getContext(), 8.0F);
					right = MediaUtils.dpToPx(getContext(), 4.0F);
				} else {
					left = MediaUtils.dpToPx(getContext(), 4.0F);
					right = MediaUtils.dpToPx(getContext(), 8.0F);
				}

				// The last adapter position gets no offsets at all, overriding the column values
				// chosen above.
				if (position == adapter.getItemCount() - 1) {
					bottom = top = right = left = 0;
				}

				outRect.set(left, top, right, bottom);
			}
		});

		adapter = new CollectAdapter(getContext(), this);
		rvItem.setAdapter(adapter);

		setSpanLookUp();

		srlItem.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
		srlItem.setColorSchemeResources(R.color.mdBlue);

		// Serves as the scroll-paging trigger: when a recycled holder was within 10 positions of
		// the end, the next page is requested. Example: with 40 items, recycling position 30 or
		// later calls getMore, position 29 does not.
		rvItem.setRecyclerListener(new RecyclerView.RecyclerListener() {
			@Override
			public void onViewRecycled(RecyclerView.ViewHolder holder) {
				if (holder.getAdapterPosition() + 10 >= adapter.getItemCount()) {
					getMore();
				}
			}
		});

		vError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying from the error page requests the same page again, because a failed
				// response does not advance iPageNow.
				loadingMgr.showLoading(LoadingManager.Type.Error);
				getItem();
			}
		});
	}

	@Override
	public void doBusiness(Context mContext) {
		// The full-screen loading view stays until getItem's response switches to the list, empty
		// or error view.
		loadingMgr.showLoading(LoadingManager.Type.Main);
		getItem();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getContext().getWindow().setExitTransition(TransitionInflater.from(getContext().getApplicationContext())
					.inflateTransition(R.transition.trans_exit_fade));
			getContext().getWindow().setReenterTransition(TransitionInflater.from(getContext().getApplicationContext())
					.inflateTransition(R.transition.trans_enter_fade));
		}
	}

	/**
	 * Installed from initView after the adapter is set; the lookup reads the adapter at layout
	 * time, so it follows the current item types.
	 */
	private void setSpanLookUp() {
		final GridLayoutManager gridLayoutManager = (GridLayoutManager) rvItem.getLayoutManager();
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// 类型 1 占满一整行
				switch (adapter.getItemViewType(position)) {
					case 1:
						return 2;
					default:
						return 1;
				}
			}
		});
	}

	private void getItem() {
		// Each call takes a new sequence number; a response whose number is no longer the latest,
		// for example one overtaken by a reload, is dropped before it touches any state.
		final int seq = ++iRequestSeq;
		new MyHttpReq(getContext(), true) {
			@Override
			public void handleResultOnUiThread(String result, int errorCode) {
				if (seq != iRequestSeq) return;
				isLoading = false;
				adapter.hideLoadingFooter();
				if (srlItem.isRefreshing()) {
					srlItem.setRefreshing(false);
				}
				// On a network error with items already shown, the list stays and the load-more
				// view becomes a tap-to-retry for the next page; with an empty list the error page
				// is shown instead.
				if (errorCode != 0) {
					if (adapter.getItems().size() > 0) {
						adapter.getLoadMoreView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getMore();
							}
						});
					} else {
						loadingMgr.hideLoading(LoadingManager.Type.Error);
					}
				} else {
					try {
						TypeToken<CommonData<PageData<Item>>> typeToken = new TypeToken<CommonData<PageData<Item>>>() {
						};
						CommonData<PageData<Item>> data = (new Gson()).fromJson(result, typeToken.getType());
						// Items are appended first, so the empty view is chosen only when the
						// adapter is still empty after appending.
						if (data.getRespCode() == 200) {
							if (data.getData().getList().size() > 0) {
								adapter.addItems(data.getData().getList());
								adapter.notifyDataSetChanged();
							}
							if (adapter.getItems().size() <= 0) {
								loadingMgr.hideLoading(LoadingManager.Type.Empty);
							} else {
								loadingMgr.hideLoading(LoadingManager.Type.Main);
							}

							// The next page comes from the page the server returned, not the one
							// requested. Example: page 3 of 3 sets iPageNow 4 and iPageTotal 3, so
							// getMore makes no further request.
							iPageNow = data.getData().getPage() + 1;
							iPageTotal = data.getData().getTotalPage();
						} else {
							// A non-200 response code keeps the list if it already has items,
							// otherwise shows the error page.
							loadingMgr.hideLoading(adapter.getItems().size() > 0 ? LoadingManager.Type.Main
									: LoadingManager.Type.Error);
						}
					} catch (Exception e) {
						// Any exception while parsing or applying the response shows the error
						// page and a toast, and is reported.
						loadingMgr.hideLoading(LoadingManager.Type.Error);
						showToast(getResources().getString(R.string.app_bug));
						AppUtils.reportException(getContext(), e);
					}
				}
			}
		}.request(AppConfig.apiLegacyUrl + "user/collects", "page=" + iPageNow, "type=item");
	}

	/**
	 * Deletes every selected item in one request. On success it leaves delete mode, reloads from
	 * page 1 and lowers the locally stored user's collected count by the number deleted; with
	 * nothing selected no request is sent.
	 */
	public void deleteItemList() {
		final List<Item> items = adapter.getSelectedItems();
		final int iDelete = items.size();
		if (iDelete <= 0) {
			showToast(getResources().getString(R.string.choose_none_collection));
			return;
		}
		loadingMgr.showLoading(LoadingManager.Type.Main);

		// Builds the parameters as repeated ids[] entries followed by the type. Example: ids a and
		// b give ids[]=a&ids[]=b&type=item.
		StringBuilder url = new StringBuilder();
		for (Item item : items) {
			url.append("ids[]=");
			url.append(item.itemTbid);
			url.append("&");
		}
		url.append("type=item");
		new MyHttpReq(getContext(), "singleParam") {
			@Override
			public void handleResultOnUiThread(String result, int errorCode) {
				if (errorCode != 0) {
					loadingMgr.hideLoading(LoadingManager.Type.Main);
					// The error code indexes the request_error string array to pick the toast
					// text.
					showToast(getResources().getStringArray(R.array.request_error)[errorCode]);
				} else {
					try {
						JSONObject jsonResult = new JSONObject(result);
						int resultCode = jsonResult.getInt("code");

						if (resultCode == 200) {
							switchMode(false, null);

							// reload starts a new getItem whose newer sequence number also
							// discards any page response still pending; the loading view shown
							// before the delete stays up until that page's response hides it.
							reload();

							BaseUser user = localDbProvider.getUser(AppUtils.getLocalToken(pref));
							// iDelete was captured before sending, so the count drops by the size
							// of the selection at send time.
							user.setCollected(user.getCollected() - iDelete);
							localDbProvider.saveUser(user);
						} else {
							loadingMgr.hideLoading(LoadingManager.Type.Main);
						}
					} catch (Exception e) {
						loadingMgr.hideLoading(LoadingManager.Type.Main);
						showToast(getResources().getString(R.string.app_bug));
						AppUtils.reportException(getContext(), e);
					}
				}
			}
		}.request(AppConfig.apiBaseUrl + "user/collects/delete", url.toString());
	}

	/**
	 * Resets paging and empties the adapter before requesting page 1; in delete mode the host is
	 * also told that the selected count is now 0.
	 */
	private void reload() {
		iPageNow = 1;
		iPageTotal = 0;
		adapter.getItems().clear();
		adapter.notifyDataSetChanged();
		getItem();
		if (isDeleteMode) {
			mListener.onDeleteNumChanged(0);
		}
	}

	private void getMore() {
		// Stops once the last known page has been fetched or while a page request is already
		// running.
		if (iPageNow > iPageTotal || isLoading) {
			return;
		}
		isLoading = true;
		adapter.showLoadingFooter();
		getItem();
	}

	/**
	 * Entering delete mode pre-selects the given item, so item must be non-null when isDeleteMode
	 * is true; leaving it clears every selection. The host is notified in both cases.
	 */
	public void switchMode(boolean isDeleteMode, Item item) {
		this.isDeleteMode = isDeleteMode;
		if (isDeleteMode) {
			adapter.selectItem(item.itemTbid);
		} else {
			adapter.clearSelection();
		}
		mListener.onSwitchMode(isDeleteMode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the detail screen reports a change and the item is no longer collected, the item is
		// removed locally without a reload, and an emptied list switches to the empty view
		// directly rather than through loadingMgr.
		if (resultCode == RESULT_CHANGED) {
			// 详情页中已取消收藏，移除该单品
			String id = data.getStringExtra("itemTbid");
			if (!data.getBooleanExtra("is_collected", false)) {
				adapter.removeItem(id);
				if (adapter.getItems().size() <= 0) {
					vEmpty.setVisibility(View.VISIBLE);
					srlItem.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Brings back the loading footer if a page request was still running when the fragment was
		// paused.
		if (isLoading) {
			adapter.showLoadingFooter();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement the listener; any other host fails at attach time.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {

		public void onSwitchMode(boolean isDeleteMode);

		public void onDeleteNumChanged(int num);

		public void onLoad(boolean isRefresh, int type);
	}
}
