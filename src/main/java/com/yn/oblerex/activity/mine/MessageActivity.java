/*
 * Shows the user's message list fetched from the server. A loading manager switches between the
 * loading, list, empty and error views. The list is fetched by getMessage, which runs from
 * doBusiness and again from the error-page retry. onClean asks the server to empty the messages;
 * on success it clears the rows and sets the unread count to zero. The adapter holds both the rows
 * and the unread count, and finish copies that count into the locally stored user. Tapping a
 * message opens a web page only for link-type messages, and read reports are sent without handling
 * the reply.
 */
package com.yn.oblerex.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingManager;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.activity.main.NormalWebActivity;
import com.yn.oblerex.adapter.MessageAdapter;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.Message;
import com.yn.oblerex.data.bean.MessageResponse;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.net.inter.NetStatusCode;
import com.yn.oblerex.net.inter.ResponseCode;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 进入后整个页面处于loading状态,请求到数据后才更新未读数;
 * 在finish()中把未读数写回本地用户
 */
public class MessageActivity extends OldBaseActivity implements MessageAdapter.MessageListener,NetStatusCode,ResponseCode {

    private RecyclerView rvMessage;
    private MessageAdapter adapter;

    private View vFail;
    private View vEmpty;
    private View vLoading;

    /**
     * Created in initView, and used by getMessage, onClean and the retry listener, so initView has
     * to run before doBusiness starts the first request.
     */
    private LoadingManager loadingMgr;

    /**
     * A response whose errCode is not NET_SUCCESS is handled inside filter: it switches to the
     * error state and is then dropped. So onNext only sees network successes, and a transport
     * failure never reaches the adapter.
     */
    private void getMessage() {
        // observeOn is placed before filter so that the hideLoading call inside filter also runs
        // on the main thread.
        new MyNetReq().request(true, AppConfig.apiBaseUrl + "user/messages").observeOn(AndroidSchedulers.mainThread()).filter(new rx.functions.Func1<MyNetReq.Response, Boolean>() {
            @Override
            public Boolean call(MyNetReq.Response response) {
                if (response.errCode != NET_SUCCESS) {
                    loadingMgr.hideLoading(LoadingManager.Type.Error);
                }
                return response.errCode == NET_SUCCESS;
            }
        }).subscribe(new Subscriber<MyNetReq.Response>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadingMgr.hideLoading(LoadingManager.Type.Error);
                showToast(getResources().getString(R.string.app_bug));
                AppUtils.reportException(getContext(), e);
            }

            @Override
            public void onNext(MyNetReq.Response response) {
                try {
                    MessageResponse messageResponse = new Gson().fromJson(response.getResult(), MessageResponse.class);
                    // A network success can still carry a server code other than RESP_SUCCESS,
                    // which goes to the error state in the else branch.
                    if (messageResponse.getCode() == RESP_SUCCESS) {
                        // Rows are appended to whatever the adapter already holds, so a repeat
                        // load would duplicate rows unless the caller clears them first, as the
                        // retry listener does.
                        if (messageResponse.getData().size() > 0) {
                            adapter.addMessages(messageResponse.getData());
                            adapter.notifyDataSetChanged();
                        }
                        // The unread count is taken from the response even when it has no rows;
                        // finish later stores this value.
                        adapter.setUnreadCount(messageResponse.getUnread());
                        // Emptiness is judged on the adapter's total, not on this response. With a
                        // cleared adapter and zero new rows, the empty state shows.
                        if (adapter.getMessages().size() <= 0) {
                            loadingMgr.hideLoading(LoadingManager.Type.Empty);
                        } else {
                            loadingMgr.hideLoading(LoadingManager.Type.Main);
                        }
                    } else {
                        loadingMgr.hideLoading(LoadingManager.Type.Error);
                    }
                } catch (Exception e) {
                    loadingMgr.hideLoading(LoadingManager.Type.Error);
                    showToast(getResources().getString(R.string.app_bug));
                    AppUtils.reportException(getContext(), e);
                }
            }
        });
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_message;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doBusiness(Context mContext) {
        // The loading state is set before the request, and each result path in getMessage replaces
        // it.
        loadingMgr.showLoading(LoadingManager.Type.Main);
        getMessage();
    }

    /**
     * 把当前的未读消息数写回本地用户
     */
    @Override
    public void finish() {
        // The user is looked up by the token kept in preferences. If no local user matches, the
        // unread count is not saved.
        BaseUser user = localDbProvider.getUser(AppUtils.getLocalToken(pref));
        if (user != null) {
            user.setUnread(adapter.getUnreadCount());
            localDbProvider.saveUser(user);
        }
        super.finish();
    }

    @Override
    public void initParams(Bundle parms) {
        setActionbarTitle(getResources().getString(R.string.my_message));
    }

    @Override
    public void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow takes the same path as the system back key.
                onBackPressed();
            }
        });

        rvMessage = (RecyclerView) findViewById(R.id.rv_message);
        vEmpty = findViewById(R.id.rl_empty);
        vFail = findViewById(R.id.net_error_page);
        vLoading = findViewById(R.id.loading_page);

        TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvEmpty.setText(getResources().getString(R.string.view_msg_empty));

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvMessage.setLayoutManager(manager);
        adapter = new MessageAdapter(getContext(), this);
        rvMessage.setAdapter(adapter);

        // The arguments are the loading page, the list as main content, the error page and the
        // empty page; the Type passed to show and hide picks among them.
        loadingMgr = new LoadingManager(getContext(), vLoading, rvMessage, vFail, vEmpty);

        vFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error page. New rows are appended, so rows kept from an earlier
                // load are cleared first.
                loadingMgr.showLoading(LoadingManager.Type.Error);
                adapter.getMessages().clear();
                adapter.notifyDataSetChanged();
                getMessage();
            }
        });
    }

    /**
     * Uses the same filter pattern as getMessage. Only the "code" field of the reply is read; a
     * reply without it throws JSONException and ends in the error state.
     */
    @Override
    public void onClean() {
        loadingMgr.showLoading(LoadingManager.Type.Main);
        new MyNetReq().request(true, AppConfig.apiBaseUrl + "user/empty_messages").observeOn(AndroidSchedulers.mainThread()).filter(new rx.functions.Func1<MyNetReq.Response, Boolean>() {
            @Override
            public Boolean call(MyNetReq.Response response) {
                if (response.errCode != NET_SUCCESS) {
                    loadingMgr.hideLoading(LoadingManager.Type.Error);
                }
                return response.errCode == NET_SUCCESS;
            }
        }).subscribe(new Subscriber<MyNetReq.Response>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadingMgr.hideLoading(LoadingManager.Type.Error);
                showToast(getResources().getString(R.string.app_bug));
                AppUtils.reportException(getContext(), e);
            }

            @Override
            public void onNext(MyNetReq.Response response) {
                try {
                    JSONObject object = new JSONObject(response.getResult());
                    if (object.getInt("code") == RESP_SUCCESS) {
                        // The rows are cleared locally only after the server confirms, so a failed
                        // request leaves the list unchanged.
                        adapter.getMessages().clear();
                        adapter.notifyDataSetChanged();
                        loadingMgr.hideLoading(LoadingManager.Type.Empty);
                        // Setting zero here means a later finish writes zero unread into the local
                        // user.
                        adapter.setUnreadCount(0);
                    } else {
                        loadingMgr.hideLoading(LoadingManager.Type.Error);
                    }
                } catch (JSONException e) {
                    loadingMgr.hideLoading(LoadingManager.Type.Error);
                    showToast(getResources().getString(R.string.app_bug));
                    AppUtils.reportException(getContext(), e);
                }
            }
        });
    }

    @Override
    public void onClick(Message msg) {
        // Only messages whose type is "link" react to a tap; any other type does nothing.
        if (msg.getType().equals("link")) {
            Intent intent = new Intent(getContext(), NormalWebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", msg.getTitle());
            bundle.putString("url", msg.getUrl());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void onFailClick() {

    }

    @Override
    public void onMessageRead(Message message) {
        // Marks the message read on the server. No observeOn is used because the result never
        // touches the UI, and the reply is not checked.
        new MyNetReq().request(true, AppConfig.apiBaseUrl + "user/messages/" + message.getId()).subscribe();
    }

    @Override
    public void resume() {

    }
}
