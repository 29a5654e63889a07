/*
 * Shows a credit ledger, with three totals at the top and a paged list of records below, all
 * fetched from the user/credits endpoint under the current filter. initView wires the list, the
 * error page and the filter button, and doBusiness starts the first fetch. Scrolling near the end
 * calls getMore and a filter result calls reload; both end in getCredits, whose one response
 * handler fills the totals, the adapter and the paging state. iPageNow, iPageTotal and isLoading
 * are shared by these paths and decide whether another page may be requested.
 */
package com.yn.oblerex.activity.score;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingManager;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.adapter.CreditRecordAdapter;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.CreditListData;
import com.yn.oblerex.net.MyHttpReq;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 帅币明细:总额、已结算、待结算,下方为按月分组的积分记录,可按类型、状态、日期筛选
 */
public class ScoreDetailsActivity extends OldBaseActivity {

    /**
     * Request code that lets onActivityResult pick out the filter screen's reply from other
     * results.
     */
    private static final int REQUEST_FILTER = 31;

    /**
     * 与 ScoreFilterActivity 中的类型顺序一致,下标即其返回的 type
     */
    private String[] typeParams = {"", "soldCollocation", "passCollocation", "getPraise", "beFocused", "share", "invite",
            "setUserInfo", "login", "setAvatar", "setName", "exchange", "withdraw"};

    private TextView tvCredit, tvSettled, tvSettling;
    private RecyclerView rvCredit;
    private CreditRecordAdapter adapter;
    private LoadingManager loadingMgr;

    /**
     * iPageNow is the next page to ask for, not the last one shown. iPageTotal starts at 0, so
     * getMore stays idle until the first response sets the real total.
     */
    private int iPageNow = 1, iPageTotal = 0;
    private boolean isLoading;

    // 筛选条件:type 为 typeParams 下标,state 2 为全部,from/to 为 null 时不限日期
    private int type = 0, state = 2;
    private Calendar from, to;
    /**
     * Type and state choices sent by the server are kept between pages and handed to the filter
     * screen. A response that omits them leaves the old lists in place.
     */
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<Integer> states = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_score_details;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle params) {
        setActionbarTitle("帅币明细");
    }

    @Override
    public void initView() {
        setBackArrowVisible();
        tvCredit = (TextView) findViewById(R.id.tv_credit);
        tvSettled = (TextView) findViewById(R.id.tv_settled);
        tvSettling = (TextView) findViewById(R.id.tv_settling);
        rvCredit = (RecyclerView) findViewById(R.id.rv_credit);

        final LinearLayoutManager manager = new LinearLayoutManager(this);
        rvCredit.setLayoutManager(manager);
        adapter = new CreditRecordAdapter(this);
        rvCredit.setAdapter(adapter);
        rvCredit.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fetches ahead once the last visible row is within five of the end: with 20 rows,
                // showing row 15 gives 15 + 5 >= 20. This fires on every scroll step, so getMore
                // has to guard against repeats.
                if (manager.findLastVisibleItemPosition() + 5 >= adapter.getItemCount()) {
                    getMore();
                }
            }
        });

        View vError = findViewById(R.id.net_error_page);
        loadingMgr = new LoadingManager(this, findViewById(R.id.loading_page), rvCredit, vError, null);
        vError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry requests the same page, since a failed response leaves iPageNow
                // unchanged.
                loadingMgr.showLoading(LoadingManager.Type.Error);
                getCredits();
            }
        });

        findViewById(R.id.tv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ScoreFilterActivity.class);
                // The current filter and the server-supplied choices are sent together, so the
                // filter screen starts from what is applied now.
                intent.putExtra("type", type);
                intent.putExtra("state", state);
                intent.putExtra("from", from);
                intent.putExtra("to", to);
                intent.putStringArrayListExtra("typeParams", types);
                intent.putIntegerArrayListExtra("stateParams", states);
                startActivityForResult(intent, REQUEST_FILTER);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        loadingMgr.showLoading(LoadingManager.Type.Main);
        getCredits();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The defaults 0 and 2 match the initial fields. from or to may come back null, which
        // drops the date range from the next request.
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK && data != null) {
            type = data.getIntExtra("type", 0);
            state = data.getIntExtra("state", 2);
            from = (Calendar) data.getSerializableExtra("from");
            to = (Calendar) data.getSerializableExtra("to");
            reload();
        }
    }

    private void reload() {
        // Paging restarts at page 1. iPageTotal 0 blocks getMore until the reloaded first page
        // answers, so a scroll in the meantime cannot request a stale page.
        iPageNow = 1;
        iPageTotal = 0;
        adapter.initViews();
        adapter.notifyDataSetChanged();
        loadingMgr.showLoading(LoadingManager.Type.Main);
        getCredits();
    }

    private void getMore() {
        // A page is requested only while pages remain and none is in flight. After page 3 of 3 the
        // handler sets iPageNow to 4, which exceeds 3, so later scrolls do nothing.
        if (iPageNow <= iPageTotal && !isLoading) {
            isLoading = true;
            adapter.showLoading();
            getCredits();
        }
    }

    private void getCredits() {
        ArrayList<String> params = new ArrayList<>();
        params.add(AppConfig.apiBaseUrl + "user/credits");
        // The first element is the endpoint and the rest are key=value pairs. typeParams maps the
        // filter index to its parameter, so type 1 sends "type=soldCollocation".
        params.add("page=" + iPageNow);
        params.add("type=" + typeParams[type]);
        params.add("state=" + state);
        // A date range is sent only when both ends are set; one end alone is ignored.
        if (from != null && to != null) {
            params.add("start=" + formatDate(from));
            params.add("end=" + formatDate(to));
        }
        new MyHttpReq(getContext(), true) {
            @Override
            public void handleResultOnUiThread(String result, int errorCode) {
                // Cleared on every response, success or failure, so getMore can run again.
                isLoading = false;
                if (errorCode != 0) {
                    showToast(getResources().getStringArray(R.array.request_error)[errorCode]);
                    // When rows are already shown, the failure appears in the list footer and a
                    // tap on it retries the same page through getMore. With an empty list, the
                    // full error page is shown instead.
                    if (adapter.getContentCount() > 0) {
                        loadingMgr.hideLoading(LoadingManager.Type.Main);
                        adapter.showFailView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMore();
                            }
                        });
                    } else {
                        loadingMgr.hideLoading(LoadingManager.Type.Error);
                    }
                    return;
                }
                try {
                    CommonData<CreditListData> res = new Gson().fromJson(result,
                            new TypeToken<CommonData<CreditListData>>() {
                            }.getType());
                    if (res.getRespCode() == 200) {
                        CreditListData data = res.getData();
                        // The int casts drop any fractional part of the totals, so 12.9 would show
                        // as 12.
                        tvCredit.setText(String.valueOf((int) data.credit));
                        tvSettled.setText(String.valueOf((int) data.settled));
                        tvSettling.setText(String.valueOf((int) data.settling));
                        if (data.types != null) {
                            types.clear();
                            types.addAll(data.types);
                        }
                        if (data.states != null) {
                            states.clear();
                            states.addAll(data.states);
                        }
                        if (data.list != null) {
                            adapter.addCredits(data.list);
                        }
                        // The next page is derived from the page the server reports, not from the
                        // one requested. Once it passes the total, the footer shows the end of the
                        // list.
                        iPageNow = data.page + 1;
                        iPageTotal = data.totalPage;
                        if (iPageNow > iPageTotal) {
                            adapter.showNoMore();
                        } else {
                            adapter.hideFooter();
                        }
                        adapter.notifyDataSetChanged();
                        loadingMgr.hideLoading(LoadingManager.Type.Main);
                    } else if (res.getRespCode() == 5001) {
                        loadingMgr.hideLoading(LoadingManager.Type.Error);
                        showToast(getResources().getString(R.string.authorize_expired));
                    } else {
                        loadingMgr.hideLoading(LoadingManager.Type.Error);
                    }
                } catch (Exception e) {
                    // A parse failure or a null data object shows the error page and a generic
                    // message, and the exception is reported.
                    loadingMgr.hideLoading(LoadingManager.Type.Error);
                    showToast(getResources().getString(R.string.app_bug));
                    AppUtils.reportException(getContext(), e);
                }
            }
        }.request(params.toArray(new String[params.size()]));
    }

    private String formatDate(Calendar calendar) {
        // Calendar.MONTH counts from 0, hence the + 1. Month 0 and day 5 print as 01 and 05.
        return String.format(Locale.CHINESE, "%d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }
}
