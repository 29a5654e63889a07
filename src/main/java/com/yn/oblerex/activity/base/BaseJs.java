/*
 * Receives callbacks from page JavaScript in a WebView and opens native screens. Each annotated
 * method gets a string from the script and moves to the main thread with RxJava observeOn, where
 * it starts an activity. Item and collocation ids are nested in a Bundle under the extra "bundle",
 * while a label is passed as a direct extra. Each method also logs an analytics event through the
 * stored context. WebView runs these methods on its own background thread, which is why the thread
 * hop is needed.
 */
package com.yn.oblerex.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.activity.article.ArticleListActivity;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.activity.single.SingleDetailsActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BaseJs implements IntentConst {

    @NonNull
    private Context context;

    public BaseJs(@NonNull Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void onItemClick(String ids) {
        rx.Observable
                .just(ids)
                .observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String id) {
                        Intent intent = new Intent(context, SingleDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", id);
                        // The id sits in a nested Bundle under the extra key "bundle", not in the
                        // top-level extras, so the receiving activity must read it from there.
                        intent.putExtra("bundle", bundle);
                        context.startActivity(intent);
                    }
                });
        // Logged right away on the JavaScript thread, not in the subscriber, so the event is
        // recorded before the activity starts.
        MobclickAgent.onEvent(context, "NewsDetailPage_clickItemDetail");
    }

    @JavascriptInterface
    public void onCollocationClick(String id) {
        rx.Observable
                .just(id)
                .observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Intent intent = new Intent(context, CollocationDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("collocationId", s);
                        intent.putExtra("bundle", bundle);
                        context.startActivity(intent);
                    }
                });
        MobclickAgent.onEvent(context, "NewsDetailPage_clickColloDetail");
    }

    @JavascriptInterface
    public void onLabelClick(String label) {
        rx.Observable
                .just(label)
                .observeOn(AndroidSchedulers
                        .mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Intent intent = new Intent(context, ArticleListActivity.class);
                        // Unlike the other two callbacks, the label is a plain top-level String
                        // extra with no nested Bundle.
                        intent.putExtra("label", s);
                        context.startActivity(intent);
                    }
                });
        MobclickAgent.onEvent(context, "NewsDetailPage_clickLabel");
    }

}
