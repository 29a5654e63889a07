/*
 * Shows a paged list of recommended outfit collocations with pull-to-refresh, endless scrolling
 * and footer states. It also animates a tapped cover into the detail screen, sends like and delete
 * requests, and offers optional body-shape question cards. doBusiness wires the adapter callbacks
 * and listeners and asks for the first page. getRecommendCollocationList is the single loader:
 * every refresh, retry, scroll and reload ends there, and its callback decides between the list,
 * the full-screen error page and a footer. Paging state in currentPage, totalPage and isLoading is
 * shared by the scroll listener, the footers and the reload paths.
 */
package com.yn.oblerex.activity.recommand;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.activity.login.LoginActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.adapter.RecommendListAdapter;
import com.yn.oblerex.bean.Collocation;
import com.yn.oblerex.bean.CollocationListData;
import com.yn.oblerex.bean.CommonResponse;
import com.yn.oblerex.bean.Profile;
import com.yn.oblerex.core.BaseFragment;
import com.yn.oblerex.core.LoadingDialog;
import com.yn.oblerex.core.Method;
import com.yn.oblerex.db.UserInfo;
import com.yn.oblerex.net.MyHttpRequest;
import com.yn.oblerex.view.FootViewFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Relies on BaseFragment calling initView before doBusiness, because doBusiness uses the views and
 * the loading dialog that initView creates.
 */
public class RecommendFragment extends BaseFragment {

    private RecommendListAdapter adapter;

    private ListView lvRecommend;
    /**
     * Next page number to request, not the last one received. After a successful load it is one
     * past the page the server reported.
     */
    private int currentPage;
    /**
     * Total pages reported by the server. Zero means nothing is loaded yet, and it makes the next
     * response clear the adapter first.
     */
    private int totalPage;
    private FootViewFactory footViewFactory;

    /**
     * True while a scroll-triggered load is pending. Only a successful load or a tap on the fail
     * footer sets it back to false.
     */
    private boolean isLoading = false;
    /**
     * Blocks a second tap from starting another fly-in animation while one is running.
     */
    private boolean isJumping = false;
    private RelativeLayout rlWebError;

    private SwipeRefreshLayout srlRecommend;

    private LoadingDialog loadingDialog;


    /**
     * Overlay that holds a copy of the tapped cover and flies it to the top of the list before the
     * detail screen opens.
     */
    private RelativeLayout rlFlow;
    private Bitmap bmpFlow;

    private ImageView ivFlow;

    /**
     * Adapter position of the collocation that was opened, so its praise state can be updated when
     * the detail screen returns.
     */
    private int posTemp;

    //问答卡片的选项列表
    private String[][] cards = {{"大腿粗", "小腿粗", "腿短", "直筒腰"},
            {"肚子大", "胸软", "屁股大"}, {"脖子短", "脖子粗", "肩窄", "驼背"},};

    //给用户展示的 每个问题只展示一次
    private boolean[] bAlreadyCardShow = new boolean[3];



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLoading && footViewFactory.getCurrentView() != null) {
            ImageView iv = (ImageView) footViewFactory.getCurrentView().findViewById(R.id.iv_loading_more);
            if (iv != null) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
                animation.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(animation);
            }
        }
    }

    @Override
    public void onLoginStateChanged() {
        super.onLoginStateChanged();
        adapter.removeAll();
        adapter.notifyDataSetChanged();
        showWaitDlg();
        reloadFromStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_recommend;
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
        lvRecommend = (ListView) mContextView.findViewById(R.id.lv_recommend);
        rlWebError = (RelativeLayout) mContextView.findViewById(R.id.rl_web_error);

        rlFlow = (RelativeLayout) mContextView.findViewById(R.id.rl_flow);
        ivFlow = (ImageView) mContextView.findViewById(R.id.iv_flow);

        srlRecommend = (SwipeRefreshLayout) mContextView.findViewById(R.id.srl_recommend);


        loadingDialog = new LoadingDialog();
    }

    @Override
    public void doBusiness(Context mContext) {

        showWaitDlg();
        totalPage = 0;
        currentPage = 1;

        adapter = new RecommendListAdapter(getContext());
        lvRecommend.setAdapter(adapter);

        adapter.setOnItemActionListener(new RecommendListAdapter.OnItemActionListener() {
            @Override
            public void onCollocationClick(Collocation collocation, Bitmap bmp, View view, int position) {
                MobclickAgent.onEvent(getContext(), "RecomPage_Click_Collocation_Surface");
                String collocationId = collocation.collocation_id;
                jumpToCollocationDetails(collocationId, bmp, view, position);
            }

            @Override
            public void onCollocationPrise(Collocation collocation, ImageView ivPraise) {
                likeCollocation(collocation, ivPraise);
            }

            @Override
            public void onQuestionCardAnswer(QuestionCard questionCard, boolean commit) {
                //把该卡片标记为已使用
                pref.edit().putBoolean("is_recommand_used_question_card" + questionCard.cardIndex, true).commit();
                if (commit) {
                    //        修改用户信息，重新刷新推荐的列表
                    reviseUserInfoByQuestionCard(questionCard);
                } else {
                    // A dismissed card sends no request, and the adapter only redraws.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDelete(Collocation collocation, View recomView) {
                deleteCollocation(collocation, recomView);
            }

            @Override
            public void onAfterDelete() {
            //刷新列表，增加一个新的搭配
                getRecommendCollocationList(true, true);
            }

            @Override
            public void onLogin() {
                // Request code 11 is not handled in onActivityResult below.
                startActivityForResult(new Intent(getContext(), LoginActivity.class), 11);
                getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
            }
        });


        /**
         * init foot view
         */
        initFootView();


        rlWebError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitDlg();
                // Retries with the same flags as the first load, so a new failure keeps the error
                // page visible.
                getRecommendCollocationList(false, false);
            }
        });

        lvRecommend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Loads ahead when the last visible row is within three of the end. For example,
                // first 10 plus visible 5 plus 3 gives 18, which is at least a total of 18. The
                // page check stops further loads: after the last page (3 of 3) currentPage becomes
                // 4, and 4 is greater than 3.
                if ((firstVisibleItem + visibleItemCount + 3) >= totalItemCount
                        && currentPage <= totalPage) {
                    // Calling this several times during one scroll is harmless, because
                    // getMoreRecommendCollocation returns while isLoading is true.
                    getMoreRecommendCollocation();
                }
            }
        });


        srlRecommend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped in the request callback once any response arrives.
                reloadFromStart();
            }
        });

        srlRecommend.setColorSchemeResources(R.color.md_blue);


        getRecommendCollocationList(false, false);
    }

    private void jumpToCollocationDetails(final String collocationId, Bitmap bmp, View view, int position) {
        // The flag is cleared only in onAnimationEnd, after the detail activity has been started.
        if (isJumping) {
            return;
        }
        isJumping = true;

        final MainActivity activity = (MainActivity) getContext();
        if (activity == null) {
            return;
        }

        // The bottom tab bar slides down by its own height while the list fades out. Both use the
        // same 400 ms as the overlay, so they finish together.
        final ViewGroup vg = activity.getRadioGroup();
        vg.animate()
                .translationY(vg.getHeight())
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(400)
                .start();
        lvRecommend.animate()
                .alpha(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(400)
                .start();

        // The bitmap and position are stored in fields so the animation end callback and the
        // return path can reach them.
        bmpFlow = bmp;
        posTemp = position;

        ivFlow.setImageBitmap(bmpFlow);
        // The overlay starts at the tapped row's own coordinates and then travels to the list's
        // top edge.
        rlFlow.setX(view.getX());
        rlFlow.setY(view.getY());
        rlFlow.setVisibility(View.VISIBLE);

        rlFlow.animate()
                .y(lvRecommend.getY())
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(400)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Intent intent = new Intent(getContext(), CollocationDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("collocationId", collocationId);
                        bundle.putString("from", "recommend");

                        // The cover is sent as JPEG at quality 50, so the detail screen can show
                        // it at once. It is skipped when the bitmap is missing or recycled.
                        if (bmpFlow != null && !bmpFlow.isRecycled()) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bmpFlow.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                            byte[] datas = baos.toByteArray();
                            bundle.putByteArray("bitmap", datas);
                        }

                        intent.putExtras(bundle);
                        startActivityForResult(intent, 19);
                        // Passing 0,0 removes the system transition, so the overlay animation is
                        // the only visual change.
                        activity.overridePendingTransition(0, 0);
                        // The listener is removed so a later animation on rlFlow cannot launch the
                        // detail screen again.
                        rlFlow.animate().setListener(null);
                        isJumping = false;

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    private void jumpBackFromCollocationDetails(Intent data, int resultCode) {
        final MainActivity activity = (MainActivity) getContext();
        if (activity == null) {
            return;
        }

        // Undoes the three effects of jumpToCollocationDetails: the tab bar position, the list
        // alpha and the overlay visibility.
        activity.getRadioGroup().setTranslationY(0);
        lvRecommend.setAlpha(1);
        rlFlow.setVisibility(View.GONE);

        // Only result code 6 carries praise data. can_praise defaults to 1 when the extra is
        // missing.
        if (data != null && resultCode == 6) {
            String collocation_id = data.getStringExtra("collocation_id");
            int can_praise = data.getIntExtra("can_praise", 1);
            //改变adapter中的数据
            Collocation collocation = (Collocation) adapter.getItem(posTemp);
            // The id is compared because the list may have been reloaded while the detail screen
            // was open, leaving a different collocation at posTemp.
            if (collocation_id != null && collocation != null && collocation.collocation_id.equals(collocation_id)) {
                collocation.can_praise = can_praise;
                adapter.changeCollocation(posTemp, collocation);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 19 is the one used when opening the detail screen.
        if (requestCode == 19) {
            jumpBackFromCollocationDetails(data, resultCode);
        }
    }

    @Override
    public String bindTitle() {
        return "为我推荐";
    }

    /**
     * isAlreadyHasList chooses how failures look: true shows the retry footer, false shows the
     * full error page. isReload first steps currentPage back by one. For example, after page 2
     * loads currentPage is 3, and a reload asks for page 2 again.
     */
    private void getRecommendCollocationList(final boolean isAlreadyHasList, final boolean isReload) {

        if (isReload) {
            currentPage--;
        }
        MyHttpRequest myHttpRequest = new MyHttpRequest(getContext()) {
            @Override
            public void handleResult(String result, int errorCode) {
                hideWaitDlg();

                // totalPage is still 0 only after doBusiness or reloadFromStart, so old rows are
                // cleared even if this response turns out to be an error.
                if (totalPage == 0 && adapter != null) {
                    adapter.removeAll();
                }


                if (srlRecommend.isRefreshing()) {
                    srlRecommend.setRefreshing(false);
                }
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    // errorCode is used directly as an index into the requestError string array.
                    showToast(error[errorCode]);
                    if (!isAlreadyHasList) {
                        showWebErrorPage();
                    } else {
                        showFailFoot();
                    }

                } else {

                    try {
                        // The current footer is removed before parsing, so each response can add
                        // the footer that fits: NoAnyMore here, Fail in the error branches, or
                        // none.
                        lvRecommend.removeFooterView(footViewFactory.getCurrentView());

                        Gson gson = new Gson();
                        CommonResponse<CollocationListData> response =
                                gson.fromJson(result, new TypeToken<CommonResponse<CollocationListData>>() {
                                }.getType());

                        Log.v(TAG, response.toString());

                        int code = response.getCode();
                        switch (code) {
                            case 200:
                                adapter.addCollocationList(response.getData().list);

                                // Logged-out users get a login card after each page. Logged-in
                                // users may get a question card, but never on a reload, so
                                // refilling a page does not add one.
                                if (!Method.isLogin(pref)) {
                                    adapter.addLoginCard();
                                } else {
                                    if (!isReload) {
                                        addRecommendQuestionCard();
                                    }
                                }
                                adapter.notifyDataSetChanged();

                                // The server's page numbers replace the local counters. For
                                // example, page 3 of 3 adds the NoAnyMore footer and leaves
                                // currentPage at 4, which stops the scroll listener.
                                totalPage = response.getData().totalPage;
                                currentPage = response.getData().page;

                                if (currentPage >= totalPage) {
                                    lvRecommend.addFooterView(footViewFactory.createFootView(FootViewFactory.ViewType.NoAnyMore));
                                }
                                currentPage++;

                                showCollocationListView();
                                // Failure branches leave isLoading set, so scrolling starts no new
                                // load until the fail footer is tapped.
                                isLoading = false;
                                break;
                            // Code 5001 leaves the list as it is and, under an existing list, shows the fail footer.
                            case 5001:
                                if (isAlreadyHasList) {
                                    showFailFoot();
                                }
                                break;

                            default:
                                if (!isAlreadyHasList) {
                                    showWebErrorPage();
                                } else {
                                    showFailFoot();
                                }
                                break;
                        }

                    } catch (Exception e) {
                        // A parse failure or missing data is treated like a server error.
                        if (!isAlreadyHasList) {
                            showWebErrorPage();
                        } else {
                            showFailFoot();
                        }
                        e.printStackTrace();
                    }

                }

            }
        };
        // The request sends only the page number. Any login identity is added inside
        // MyHttpRequest, if at all.
        myHttpRequest.request("http://api.fashion.example/Api/User/recommendCollocationList", "page=" + currentPage);

    }


    private void reviseUserInfoByQuestionCard(QuestionCard questionCard) {

        // Builds form parameters from the checked options, each followed by '&'. For example, card
        // 0 with options 0 and 3 checked gives for_who=1&thigh=1&waist=3 after the trailing '&' is
        // removed. With nothing checked the result is for_who=1.
        StringBuilder params = new StringBuilder();
        params.append("for_who=1&");

        // The case number is the card's index in cards, and each check index matches that card's
        // option order.
        switch (questionCard.cardIndex) {
            case 0:
                if (questionCard.check[0]) {
                    params.append("thigh=1&");
                }
                if (questionCard.check[1]) {
                    params.append("shank=1&");
                }
                if (questionCard.check[2]) {
                    params.append("leg_length=1&");
                }
                if (questionCard.check[3]) {
                    params.append("waist=3&");
                }
                break;
            case 1:
                if (questionCard.check[0]) {
                    params.append("belly=1&");
                }
                if (questionCard.check[1]) {
                    params.append("chest_solidity=2&");
                }
                if (questionCard.check[2]) {
                    params.append("butt_size=1&");
                }
                break;
            case 2:
                if (questionCard.check[0]) {
                    params.append("neck_length=2&");
                }
                if (questionCard.check[1]) {
                    params.append("neck_size=1&");
                }
                if (questionCard.check[2]) {
                    params.append("shoulder=2&");
                }
                if (questionCard.check[3]) {
                    params.append("humpback=1&");
                }
                break;
        }
        // Always safe here, because the builder ends in '&' at least from for_who=1&.
        params.deleteCharAt(params.length() - 1);
        Log.v(TAG, params.toString());

        MyHttpRequest saveRequest = new MyHttpRequest(getContext(), "singleParam") {
            @Override
            public void handleResult(String result, int errorCode) {
                hideWaitDlg();
                try {
                    if (errorCode != 0) {
                        String[] error = getResources().getStringArray(R.array.requestError);
                        showToast(error[errorCode]);

                    } else {
                        Gson gson = new Gson();
                        CommonResponse<Profile> commonResponse = gson.fromJson(result, new TypeToken<CommonResponse<Profile>>() {
                        }.getType());
                        // On success, all eleven body fields from every card are copied from the
                        // server's profile into the local user record. The recommendations are
                        // then reloaded from page one.
                        if (commonResponse.getCode() == 200) {

                            currentPage = 1;

                            Profile profile = commonResponse.getData();

                            UserInfo userInfo = dataHelper.getUserInfo(currentUid);
                            userInfo.setThigh(profile.getThigh());
                            userInfo.setShank(profile.getShank());
                            userInfo.setLeg_length(profile.getLeg_length());
                            userInfo.setWaist(profile.getWaist());

                            userInfo.setBelly(profile.getBelly());
                            userInfo.setChest_solidity(profile.getChest_solidity());
                            userInfo.setButt_size(profile.getButt_size());

                            userInfo.setNeck_length(profile.getNeck_length());
                            userInfo.setNeck_size(profile.getNeck_size());
                            userInfo.setShoulder(profile.getShoulder());
                            userInfo.setHumpback(profile.getHumpback());

                            dataHelper.saveUserInfo(userInfo);

                            showWaitDlg();
                            reloadFromStart();
                        } else if (commonResponse.getCode() == 5001) {
                        }
                    }
                } catch (Exception e) {
                    showToast(getContext().getResources().getString(R.string.systemError));
                    e.printStackTrace();
                }
            }
        };
        saveRequest.request("http://api.fashion.example/Api/User/saveUserInfo", params.toString());
    }


    private void reloadFromStart() {
        // Resets paging and the per-session card flags. Cards not yet marked in preferences can
        // then appear again after a refresh, but answered or dismissed cards cannot.
        currentPage = 1;
        totalPage = 0;
        bAlreadyCardShow[0] = false;
        bAlreadyCardShow[1] = false;
        bAlreadyCardShow[2] = false;
        getRecommendCollocationList(false, false);
    }

    private void initFootView() {
        footViewFactory = new FootViewFactory(getContext());

    }

    private void getMoreRecommendCollocation() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Replaces whatever footer is showing with the Loading footer before the request is sent.
        lvRecommend.removeFooterView(footViewFactory.getCurrentView());
        lvRecommend.addFooterView(footViewFactory.createFootView(FootViewFactory.ViewType.Loading));
        ImageView iv = (ImageView) footViewFactory.getCurrentView().findViewById(R.id.iv_loading_more);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        animation.setRepeatCount(Animation.INFINITE);
        iv.startAnimation(animation);
        // true marks that a list already exists, so a failure shows the Fail footer instead of
        // hiding the list.
        getRecommendCollocationList(true, false);

    }

    private void showFailFoot() {
        lvRecommend.removeFooterView(footViewFactory.getCurrentView());
        lvRecommend.addFooterView(footViewFactory.createFootView(FootViewFactory.ViewType.Fail));
        footViewFactory.getCurrentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first is needed, or getMoreRecommendCollocation would return
                // at once, because failures leave isLoading true.
                isLoading = false;
                getMoreRecommendCollocation();
            }
        });
    }

    private void showWaitDlg() {
        loadingDialog.show(getContext());
    }

    private void hideWaitDlg() {
        loadingDialog.dismiss();
    }

    /**
     * 添加问答卡片，最多每个卡片显示一次服务器端发过来新的搭配才展示，否则不展示
     */
    private void addRecommendQuestionCard() {

        //把三张卡片是否已经使用，过滤，不给出题
        boolean[] cardUsed = new boolean[3];
        // A card counts as used if it was answered or dismissed before, which is kept in
        // preferences, or shown since the last reload, which is kept in bAlreadyCardShow.
        cardUsed[0] = pref.getBoolean("is_recommand_used_question_card0", false) || bAlreadyCardShow[0];
        cardUsed[1] = pref.getBoolean("is_recommand_used_question_card1", false) || bAlreadyCardShow[1];
        cardUsed[2] = pref.getBoolean("is_recommand_used_question_card2", false) || bAlreadyCardShow[2];
        if (cardUsed[0] && cardUsed[1] && cardUsed[2]) {
            return;
        }

        Random random = new Random();
        // nextInt(10) returns 0 to 9, so a card is added with a 3 in 10 chance per loaded page.
        int randomIndex = random.nextInt(10);
        if (randomIndex < 3) {
            List<Integer> unusedCards = new ArrayList<Integer>();

            for (int i = 0; i < 3; i++) {
                if (!cardUsed[i]) {
                    unusedCards.add(i);
                }
            }
            // Picks evenly among unused cards. For example, if card 1 is used, unusedCards is [0,
            // 2], and a draw of 1 picks card 2. The list cannot be empty, because the all-used
            // case returned above.
            randomIndex = random.nextInt(unusedCards.size());
            QuestionCard card = new QuestionCard();
            card.card = cards[unusedCards.get(randomIndex)];
            // One check flag per option, all false until the user ticks them. The flags are read
            // back in reviseUserInfoByQuestionCard.
            card.check = new boolean[card.card.length];
            card.cardIndex = unusedCards.get(randomIndex);
            adapter.addQuestionCard(card);
            // Marks the card for this session, so later pages do not show it again until
            // reloadFromStart.
            bAlreadyCardShow[unusedCards.get(randomIndex)] = true;

        }
    }

    private void showWebErrorPage() {
        rlWebError.setVisibility(View.VISIBLE);
        srlRecommend.setVisibility(View.GONE);
    }

    private void showCollocationListView() {
        rlWebError.setVisibility(View.GONE);
        srlRecommend.setVisibility(View.VISIBLE);
    }

    private void likeCollocation(final Collocation collocation, final ImageView ivPraise) {
        MyHttpRequest myHttpRequest = new MyHttpRequest(getContext()) {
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

                        // Success needs both code 200 and the exact message Success. Any other
                        // non-5001 response is ignored with no toast.
                        if (code == 200 && TextUtils.equals(msg, "Success")) {
                            showToast("赞+1");
                            ivPraise.setEnabled(false);
                            MobclickAgent.onEvent(getContext(), "PraisePage_Praise");
                            // The local Collocation is changed directly, so the adapter shows it
                            // as already liked the next time it draws.
                            collocation.can_praise = 0;
                            ivPraise.setEnabled(false);
                        } else if (code == 5001) {
                            // Code 5001 opens the login screen with the same request code and
                            // transition as the login card.
                            startActivityForResult(new Intent(getContext(), LoginActivity.class), 11);
                            getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                        }

                    } catch (Exception e) {
                        showToast(getContext().getResources().getString(R.string.systemError));
                    }
                }
            }
        };
        // Like and delete go to the same endpoint and differ only in the state parameter: 0 here,
        // 1 in deleteCollocation.
        myHttpRequest.request("http://api.fashion.example/Api/User/praiseCollocation", "collocation_id=" + collocation.collocation_id, "state=0");
    }

    private void deleteCollocation(final Collocation collocation, final View recomView) {
        MyHttpRequest myHttpRequest = new MyHttpRequest(getContext()) {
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

                        if (code == 200 && TextUtils.equals(msg, "Success")) {
                            // The adapter gets the row's view together with the data, so it can
                            // handle the row's removal on screen.
                            adapter.removeItem(collocation, recomView);
                            MobclickAgent.onEvent(getContext(), "PraisePage_Hehe");
                        } else if (code == 5001) {
                            startActivityForResult(new Intent(getContext(), LoginActivity.class), 11);
                            getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                        }
                    } catch (Exception e) {
                        showToast(getContext().getResources().getString(R.string.systemError));
                    }
                }
            }
        };
        myHttpRequest.request("http://api.fashion.example/Api/User/praiseCollocation", "collocation_id=" + collocation.collocation_id, "state=1");
    }


}
