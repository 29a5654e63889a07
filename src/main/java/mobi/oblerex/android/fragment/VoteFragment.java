/*
 * Runs a swipe-style voting screen: a stack of three image cards shows pending items, the like and
 * dislike buttons send a vote for the front item and move the stack forward, and a blurred copy of
 * the front cover fills the background. getVoteList fetches items asynchronously and appends them
 * to voteList, and the first successful load fills the cards through initData. animate rotates the
 * three ImageView role references so the old front view is reused as the new back card, and the
 * shared counter now ties those views to voteList indexes. setBack and blur redraw the background
 * whenever the front item changes.
 */
package mobi.oblerex.android.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.oblerex.android.R;
import mobi.oblerex.android.activity.RecomDetailActivity;
import mobi.oblerex.android.core.BaseFragment;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.OkHttpRequest;
import mobi.oblerex.android.entity.Vote;
import mobi.oblerex.android.entity.VoteListResponse;
import mobi.oblerex.android.utils.ImageUtils;
import mobi.oblerex.android.utils.VoteResizeAnimation;

import org.json.JSONObject;

public class VoteFragment extends BaseFragment {

    ImageView iv_back;//背景图

    ImageView iv_img1;
    ImageView iv_img2;
    ImageView iv_img3;

    /**
     * Role references rotated by animate: nowImageView is the front card, secondImageView the next
     * one, thirdImageView the back one; tempImageView only holds a value during the swap.
     */
    ImageView nowImageView;
    ImageView secondImageView;
    ImageView tempImageView;
    ImageView thirdImageView;

    LinearLayout ll_imgList;
    RelativeLayout rl_imgList;
    ImageButton btn_like;
    ImageButton btn_dislike;
    FrameLayout fl_loading;
    /**
     * Downscaled copy of the background cover, recycled by setBack before the next cover is
     * loaded.
     */
    Bitmap backBmp;

    /**
     * Index in voteList of the item to load into the recycled back card; the voted item is now - 3
     * and the next one now - 2. It starts at 3 because initData fills indexes 0 to 2.
     */
    int now = 3;

    Vote nowVote;

    List<Vote> voteList = new ArrayList<>();

    /**
     * Count of successful list loads; 0 means initData has not run yet.
     */
    int page = 0;

    /**
     * Time in ms of the last click, accepted or rejected, used by animate to allow at most one
     * click per 800 ms; 0 means no click yet.
     */
    long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {
        iv_back = (ImageView) mContextView.findViewById(R.id.iv_back);
        iv_img1 = (ImageView) mContextView.findViewById(R.id.iv_img1);
        iv_img2 = (ImageView) mContextView.findViewById(R.id.iv_img2);
        iv_img3 = (ImageView) mContextView.findViewById(R.id.iv_img3);
        ll_imgList = (LinearLayout) mContextView.findViewById(R.id.ll_imgList);
        rl_imgList = (RelativeLayout) mContextView.findViewById(R.id.rl_imgList);
        iv_loading = (ImageView) mContextView.findViewById(R.id.iv_loading);
        fl_loading = (FrameLayout) mContextView.findViewById(R.id.fl_loading);
        btn_dislike = (ImageButton) mContextView.findViewById(R.id.btn_dislike);
        btn_like = (ImageButton) mContextView.findViewById(R.id.btn_like);
    }

    @Override
    public void doBusiness(final Context mContext) {
        // The request is asynchronous, so the role assignments below run before its result
        // arrives.
        getVoteList();
        nowImageView = iv_img1;
        secondImageView = iv_img2;
        thirdImageView = iv_img3;
        btn_dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animate("down");//下一张
                try {
                    // The vote is read before the delayed now++ in animate runs, so now - 3 is
                    // still the item that was on the front.
                    Vote vote = voteList.get(now - 3);
                    setLiked(vote, false);

                    Log.d("vote", "now:" + now + ";page:" + page);
                    // Prefetches the next batch near the end of the list: after the first load
                    // page is 1, so the request fires when now is 22, that is when the item at
                    // index 19 is voted.
                    if (now == page * 24 - 2) {
                        getVoteList();
                    }
                } catch (Exception e) {
                    Log.e("VoteFragment", "dislike error:" + e.toString());
                }
            }
        });

        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点赞
                animate("up");
                try {
                    Vote vote = voteList.get(now - 3);
                    setLiked(vote, true);
                    if (now == page * 24 - 2) {
                        getVoteList();
                    }
                } catch (Exception e) {
                    Log.e("VoteFragment", "dislike error:" + e.toString());
                }
            }
        });
        // The listener stays on the view object that was iv_img1 and opens the detail screen for
        // the item at now - 3, passing a relative url built from its collocation id.
        nowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Vote vote = voteList.get(now - 3);
                    String url = "detail/" + vote.getCollocation_id() + "?contentOnly=1";
                    Intent intent = new Intent(getContext(), RecomDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("VoteFragment", "get vote error:" + e.toString());
                }
            }
        });
    }

    private void getVoteList() {
        new OkHttpRequest() {
            @Override
            public void handleResult(String result, int errorCode) {
                // The loading overlay is hidden on success and on failure alike.
                fl_loading.setVisibility(View.GONE);
                if (errorCode != 0) {
                    // errorCode is used as an index into the requestError array, so each nonzero
                    // code needs a matching entry.
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        Gson gson = new Gson();
                        VoteListResponse voteListResponse = gson.fromJson(result, VoteListResponse.class);
                        if (voteListResponse.getCode() == 200) {
                            // New items are appended to the existing list; the request carries no
                            // page argument.
                            voteList.addAll(voteListResponse.getData().getList());
                            // Only the first successful load fills the cards; later loads just
                            // extend the list that animate reads from.
                            if (page == 0) {
                                initData();
                            }
                            page++;
                        } else {
                            showToast("网络异常");
                        }
                    } catch (Exception e) {
                        showToast("网络异常");
                        Log.e("VoteFragment", "get vote list:" + e.toString());
                    }
                }
            }
        }.execute(Constants.API_URL + "User/noPraisedCollocationList");
    }


    /**
     * 动画，变大
     */
    private void animate(String type) {
        // A click is accepted only if 800 ms have passed since the previous click, whether that
        // one was accepted or not.
        if (lastClickTime == 0 || System.currentTimeMillis() - lastClickTime >= 800) {
            lastClickTime = System.currentTimeMillis();
            Animation anim = null;
            if (TextUtils.equals(type, "up")) {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.up_alpha_out);
            } else if (TextUtils.equals(type, "down")) {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.down_alpha_out);
            }
            // The front card plays its exit animation and is hidden at once.
            nowImageView.startAnimation(anim);
            nowImageView.setVisibility(View.GONE);

            secondImageView.setAlpha(1.0f);
            final String nowCover;
            // The next card grows to 270 x 270 dp and drops to a zero bottom margin over 200 ms,
            // taking the front position.
            VoteResizeAnimation anim3 = new VoteResizeAnimation(secondImageView);
            anim3.setDuration(200);
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) secondImageView.getLayoutParams();
            anim3.setParams(params3.width, ImageUtils.dip2px(getContext(), 270), params3.height, ImageUtils.dip2px(getContext(), 270), params3.bottomMargin, ImageUtils.dip2px(getContext(), 0));
            secondImageView.startAnimation(anim3);

            // The cover of the item moving to the front is captured here because now is only
            // incremented later in the delayed runnable; it is null when the list has no such
            // item.
            nowCover = voteList.size() > now - 2 ? voteList.get(now - 2).getCollocation_surface() : null;

            final VoteResizeAnimation anim2 = new VoteResizeAnimation(thirdImageView);
            anim2.setDuration(200);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) thirdImageView.getLayoutParams();
            // The start margin is read from the back card's own params.
            anim2.setParams(params2.width, ImageUtils.dip2px(getContext(), 240), params2.height, ImageUtils.dip2px(getContext(), 240), params2.bottomMargin, ImageUtils.dip2px(getContext(), 46));
            // The back card moves up to the middle slot: 240 x 240 dp, 46 dp bottom margin, 70%
            // opacity.
            thirdImageView.setAlpha(0.7f);
            thirdImageView.startAnimation(anim2);

            // The stack rotates only when voteList has an item for the new back card; otherwise
            // now stays unchanged and the hidden front view is not reused.
            if (voteList.size() > now) {
                // The 400 ms delay lets the 200 ms resize animations finish before the views are
                // reordered and reassigned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setBack(nowCover);
                        // Removing and re-adding a view puts it last among rl_imgList's children,
                        // which are drawn in order, so the recycled view goes first and ends
                        // lowest while secondImageView, added last, is drawn on top.
                        rl_imgList.removeView(nowImageView);
                        rl_imgList.addView(nowImageView);
                        // The recycled view becomes the back card: 200 x 200 dp, centered, 100 dp
                        // above the bottom, 40% opacity.
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ImageUtils.dip2px(getContext(), 200), ImageUtils.dip2px(getContext(), 200));
                        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params1.setMargins(0, 0, 0, ImageUtils.dip2px(getContext(), 100));
                        nowImageView.setLayoutParams(params1);
                        nowImageView.setAlpha(0.4f);
                        nowImageView.setVisibility(View.VISIBLE);
                        try {
                            // On the first rotation now is 3, so item 3 goes to the back while
                            // items 1 and 2 move forward; a failed load is ignored and the view
                            // keeps its old image.
                            Vote v = voteList.get(now);
                            String cover = v.getCollocation_surface();
                            setImage(nowImageView, cover);
                        } catch (Exception e) {
                        }

                        rl_imgList.removeView(thirdImageView);
                        rl_imgList.addView(thirdImageView);
                        rl_imgList.removeView(secondImageView);
                        rl_imgList.addView(secondImageView);

                        // Rotates the roles: next becomes front, back becomes next, and the
                        // recycled view becomes back.
                        tempImageView = nowImageView;
                        nowImageView = secondImageView;
                        secondImageView = thirdImageView;
                        thirdImageView = tempImageView;

                        // After this increment, now - 3 points at the item on the front again.
                        now++;
                    }
                }, 400);
            }
        } else {
            //太快了
            showToast("点击太快了");
            // A rejected click also resets the timer, so rapid tapping keeps being refused until
            // the user pauses for 800 ms.
            lastClickTime = System.currentTimeMillis();
        }

    }

    private void initData() {
        // Fills up to three cards from items 0 to 2 and hides card views that have no item;
        // ll_imgList is made visible only when all three exist.
        if (!voteList.isEmpty()) {
            nowVote = voteList.get(0);
            String cover1 = nowVote.getCollocation_surface();
            setBack(cover1);
            setImage(iv_img1, cover1);
            if (voteList.size() < 2) {
                iv_img2.setVisibility(View.GONE);
                iv_img3.setVisibility(View.GONE);
            } else {
                String cover2 = voteList.get(1).getCollocation_surface();
                setImage(iv_img2, cover2);
                if (voteList.size() < 3) {
                    iv_img3.setVisibility(View.GONE);
                } else {
                    String cover3 = voteList.get(2).getCollocation_surface();
                    setImage(iv_img3, cover3);
                    ll_imgList.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setImage(final ImageView imageView, String path) {
        Glide.with(getContext()).load(path).into(imageView);
    }

    /**
     * 设置喜欢或者扔了
     *
     * @param vote  一张
     * @param isYes 喜欢或者不喜欢
     */
    private void setLiked(final Vote vote, final boolean isYes) {
        // State sent to the server: 1 for like, 0 for dislike.
        final int state;
        if (isYes) {
            state = 1;
        } else {
            state = 0;
        }
        new OkHttpRequest() {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        String msg = json.getString("message");
                        // A toast appears only when code is 200 and message is exactly Success;
                        // any other reply passes silently.
                        if (code == 200 && TextUtils.equals(msg, "Success")) {
                            if (isYes) {
                                showToast("赞+1");
                            } else {
                                showToast("呵呵+1");
                            }
                        }
                    } catch (Exception e) {
                        // Unparseable replies, such as non-JSON text or missing fields, show the
                        // generic system error.
                        showToast(getContext().getResources().getString(R.string.systemError));
                    }
                }
            }
        }.execute(Constants.API_URL + "User/praiseCollocation", "collocation_id=" + vote.getCollocation_id(), "state=" + state);
    }


    private void setBack(String path) {
        // Frees the previous blurred source before a new cover loads; the isRecycled check avoids
        // recycling the same bitmap twice.
        if (backBmp != null && !backBmp.isRecycled()) {
            backBmp.recycle();
            backBmp = null;
        }
        Glide.with(getContext()).load(path).into(new GlideDrawableImageViewTarget(iv_back) {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                super.onResourceReady(drawable, anim);
                // After Glide shows the cover, the drawing cache captures the view as rendered,
                // and that capture is compressed and blurred back into the same iv_back.
                iv_back.buildDrawingCache();
                backBmp = ImageUtils.compressImage(iv_back.getDrawingCache());
                blur(backBmp, iv_back);
            }
        });
    }

    /**
     * 模糊处理，只支持API>=16
     *
     * @param bkg  原图
     * @param view 显示到的ImageView
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        // The view is drawn at one sixth size before blurring, so a 1080 x 1920 view gives a 180 x
        // 320 overlay and keeps doBlur cheap.
        float scaleFactor = 6; //越大，界面越流畅，图片越模糊，建议使用4-8
        float radius = 10;//越大，模糊方法的时间就越长，图片就越不清楚，建议使用10-20
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Translating by the view's own offset and scaling by 1/6 maps the source bitmap into the
        // small overlay's coordinates.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscaled drawing.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        overlay = ImageUtils.doBlur(overlay, (int) radius, true);
        ((ImageView) view).setImageDrawable(new BitmapDrawable(getResources(), overlay));
        // Prints the blur time in ms to standard output.
        System.out.println(System.currentTimeMillis() - startMs + "ms");
    }


}
