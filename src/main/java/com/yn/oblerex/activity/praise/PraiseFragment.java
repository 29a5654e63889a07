/*
 * Presents a stack of collocation images for voting. It first fetches a page of collocations from
 * the server and loads the first three into the LZNImageFlipper. Each like or dislike click pushes
 * the item three positions ahead into the flipper, sends a praise request for the top item and
 * advances currentVote. New pages are appended to voteList when few items remain, guarded by
 * isRequesting. After each advance the background is replaced with a blurred copy of the new top
 * image, and once the flipper reports its images are gone the list fades out and a review-all view
 * fades in.
 */
package com.yn.oblerex.activity.praise;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.activity.base.OldBaseFragment;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.CollocationListData;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.view.LZNImageFlipper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PraiseFragment extends OldBaseFragment {
	private RelativeLayout rlReviewAll;
	private ImageView ivBack;
	private LinearLayout llImgList;
	private LZNImageFlipper imageFlipper;
	private FrameLayout flLoading;
	private ImageButton btnDislike;
	private ImageButton btnLike;

	/**
	 * Set before every list request and cleared on every response path, so at most one page
	 * request is in flight.
	 */
	private boolean isRequesting;
	/**
	 * True until the first successful response fills the flipper through initData. Later pages are
	 * only appended.
	 */
	private boolean isFirstLoading;
	private List<Collocation> voteList = new ArrayList<Collocation>();
	/**
	 * Index in voteList of the item on top of the flipper. The next two items sit below it, so the
	 * flipper holds currentVote to currentVote + 2.
	 */
	private int currentVote = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_vote;
	}

	@Override
	public View bindView() {
		return null;
	}

	@Override
	public void initParams(Bundle parms) {

	}

	@Override
	public void initView() {
		rlReviewAll = (RelativeLayout) mContextView.findViewById(R.id.rl_review_all);
		ivBack = (ImageView) mContextView.findViewById(R.id.iv_back);
		llImgList = (LinearLayout) mContextView.findViewById(R.id.ll_img_list);
		imageFlipper = (LZNImageFlipper) mContextView.findViewById(R.id.lif_image_list);
		flLoading = (FrameLayout) mContextView.findViewById(R.id.fl_loading);
		btnDislike = (ImageButton) mContextView.findViewById(R.id.ib_dislike);
		btnLike = (ImageButton) mContextView.findViewById(R.id.ib_like);

		// Lets setBack hand ivBack's currently rendered bitmap to the blur task.
		ivBack.setDrawingCacheEnabled(true);
	}

	@Override
	public void doBusiness(Context mContext) {
		// The overlay stays until the first list response arrives, which hides it on both success
		// and error.
		showWaitDlg();

		btnDislike.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The item three ahead must exist because it becomes the flipper's new bottom
				// image. With 5 items and currentVote 1, index 4 is pushed and the third argument
				// is true because 1 + 4 equals the list size. Clicks are ignored while the flipper
				// is disabled.
				if (currentVote + 3 < voteList.size()&&imageFlipper.isEnable()) {
					imageFlipper.pushImage(
							LZNImageFlipper.Direction.Down,
							voteList.get(currentVote + 3).collocationSurface, currentVote + 4 == voteList.size());
					// Checked before the vote so a new page can already be loading while the user
					// keeps voting.
					requestMoreCollocation();
					// The vote goes to the item still on top, before currentVote moves past it.
					praiseIt(voteList.get(currentVote), false);
					currentVote++;
					if (currentVote < voteList.size()) {
						setBack(imageFlipper.getCurrentImage());
					}
				}
			}
		});

		btnLike.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Same sequence as the dislike button, but it pushes upward and sends a like.
				if (currentVote + 3 < voteList.size()&&imageFlipper.isEnable()) {
					imageFlipper.pushImage(
							LZNImageFlipper.Direction.Up,
							voteList.get(currentVote + 3).collocationSurface, currentVote + 4 == voteList.size());
					requestMoreCollocation();
					praiseIt(voteList.get(currentVote), true);
					currentVote++;
					if (currentVote < voteList.size()) {
						setBack(imageFlipper.getCurrentImage());
					}
				}
			}
		});

		imageFlipper.setOnCurrentImageClickListener(new LZNImageFlipper.OnImageClickListener() {

			@Override public void onCurrentImageClick() {
				Log.v(TAG, "OnCurrentImageClick");
				try {
					MobclickAgent.onEvent(getContext(), "RecomPage_Click_Collocation_Surface");  
					// currentVote indexes the top image. An out-of-range index throws and is only
					// logged, so no detail screen opens.
					Collocation vote = voteList.get(currentVote);
					Intent it = new Intent(getContext(), CollocationDetailActivity.class);
					Bundle bl = new Bundle();
					bl.putString("collocationId", vote.collocationId);
					it.putExtra("bundle", bl);
					startActivity(it);
				} catch (Exception e) {
					Log.e(TAG, "get vote error:" + e.toString());
				}
			}

			@Override public void onImageGone() {
				showReviewAllView();
			}

			// Only runs when hosted by an OldBaseActivity, and the first blur is posted 200 ms later
			// on its handler.
			@Override public void onFirstImageComplete() {
				if (getActivity() instanceof OldBaseActivity) {
					((OldBaseActivity) getActivity()).getHandler().postDelayed(new Runnable() {
						@Override public void run() {
							setBack(imageFlipper.getCurrentImage());
						}
					}, 200);
				}
			}
		});
		// Set before the first request so that requestMoreCollocation cannot start a parallel one
		// meanwhile.
		isRequesting = true;
		isFirstLoading = true;
		requestCollocationList();
	}

	@Override
	public String bindTitle() {
		return "求赞";
	}

	private void requestMoreCollocation() {
		// Fires when ten or fewer items remain ahead. With 25 items loaded, a new page is
		// requested once currentVote reaches 15.
		if (currentVote + 10 >= voteList.size()) {
			if (!isRequesting) {
				isRequesting = true;
				requestCollocationList();
			}
		}
	}

	private void requestCollocationList() {
		MyHttpReq impl = new MyHttpReq(getContext()) {
			@Override public void handleResultOnUiThread(String result, int errorCode) {
				hideWaitDlg();
				// errorCode is used as an index into R.array.request_error, so every nonzero code
				// needs an entry in that array.
				if (errorCode != 0) {
					isRequesting = false;
					String[] error = getResources().getStringArray(R.array.request_error);
					showToast(error[errorCode]);
				} else {
					try {
						Log.v(TAG, result);
						Gson g = new Gson();
						// Wraps the response code and data. data.list holds the new page of
						// collocations.
						CommonData<CollocationListData> voteListResponse = g.fromJson(result, new TypeToken<CommonData<CollocationListData>>() {}.getType());
						if (voteListResponse.getRespCode() == 200) {
							// New items are appended and never replace existing ones, so
							// currentVote and the flipper's images stay valid across pages.
							voteList.addAll(initRequestList(voteListResponse.getData().list));
							//如果是刚进入页面的首次加载，加载完成后显示求赞列表
							if (isFirstLoading) {
								initData();
								isFirstLoading = false;
							}
						} else {
							showToast("网络异常");
						}
					} catch (Exception e) {
						showToast("网络异常");
						Log.e(TAG, "get vote list:" + e.toString());
					} finally {
						// Clears the flag after a success, a non-200 code or a parse failure
						// alike.
						isRequesting = false;
					}
				}
			}
		};
		impl.request(AppConfig.apiBaseUrl + "User/noPraisedCollocationList");
	}

	private List<Collocation> initRequestList(List<Collocation> lst) {
		for (int i = 0; i < lst.size(); i++) {
			// Relative surface paths get the image host prefixed, while values that already start
			// with "http" are kept. The items are changed in place and the same list is returned.
			if (!lst.get(i).collocationSurface.startsWith("http")) {
				lst.get(i).collocationSurface = AppConfig.host("http://img1.vote-service.example/") + lst.get(i).collocationSurface;
			}
		}
		return lst;
	}

	private void initData() {
		if (!voteList.isEmpty()) {
			// Reads indices 0 to 2 and restarts voting at the first item. A shorter list passes null
			// for the missing ones, and the flipper drops those images.
			imageFlipper.initImage(voteList.get(0).collocationSurface, voteList.size() > 1 ? voteList.get(1).collocationSurface : null,
					voteList.size() > 2 ? voteList.get(2).collocationSurface : null);
			currentVote = 0;
		}
	}

	private void praiseIt(Collocation vote, final boolean like) {
		// The server request encodes a like as state 0 and a dislike as state 1.
		int state = like ? 0 : 1;
		MyHttpReq impl = new MyHttpReq(getContext()) {
			@Override
			public void handleResultOnUiThread(String result, int errorCode) {

				if (errorCode != 0) {
					String[] error = getResources().getStringArray(R.array.request_error);
					showToast(error[errorCode]);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						String msg = json.getString("message");
						// The toast and analytics event fire only for code 200 with the message
						// exactly "Success". Any other reply gives no feedback.
						if (code == 200 && TextUtils.equals(msg, "Success")) {
							if (like) {
								showToast("赞+1");
								MobclickAgent.onEvent(getContext(), "PraisePage_Praise");  
							} else {
								showToast("呵呵+1");
								MobclickAgent.onEvent(getContext(), "PraisePage_Hehe");  
							}
						}
						
					} catch (Exception e) {
						showToast(getContext().getResources().getString(R.string.app_bug));
					}
				}
			}
		};
		impl.request(AppConfig.apiBaseUrl + "User/praiseCollocation", "collocation_id=" + vote.collocationId,
				"state=" + state);
	}

	/**
	 * The blur runs asynchronously. It gets ivBack's cached bitmap, the new image and the value of
	 * currentVote at the time of the call.
	 */
	private synchronized void setBack(Bitmap bmp) {
		AsynBitmapBlurTask asynBitmapBlurTask = new AsynBitmapBlurTask(getContext(), ivBack,
				ivBack.getDrawingCache(), bmp,currentVote);
		asynBitmapBlurTask.execute();
	}

	private void showWaitDlg() {
		flLoading.setVisibility(View.VISIBLE);
	}

	private void hideWaitDlg() {
		flLoading.setVisibility(View.GONE);
	}

	private void showReviewAllView() {
		// Fades the image list out over 500 ms, then swaps in the review view.
		llImgList.animate().alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {

			}

			@Override public void onAnimationEnd(Animator animation) {
				llImgList.setVisibility(View.GONE);
				rlReviewAll.setVisibility(View.VISIBLE);
				// The review view starts almost transparent so the second animation can fade it in
				// over 500 ms.
				rlReviewAll.setAlpha(0.1f);
				rlReviewAll.animate().alpha(1).setDuration(500).start();
			}

			@Override public void onAnimationCancel(Animator animation) {

			}

			@Override public void onAnimationRepeat(Animator animation) {

			}
		}).start();
	}
}
