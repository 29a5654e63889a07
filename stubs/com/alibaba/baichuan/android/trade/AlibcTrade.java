// Stand-in for the Alibaba Baichuan trade SDK's AlibcTrade: the shop is outside, so show() only
// records the page and the tracking parameters it was asked to open (lastPage, lastParams) and
// never completes a trade: the callback is never called.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;

import java.util.Map;

public class AlibcTrade {

    public static AlibcDetailPage lastPage;
    public static Map<String, String> lastParams;

    public static int show(Activity activity, AlibcDetailPage page, AlibcShowParams showParams,
                           AlibcTaokeParams taokeParams, Map<String, String> exParams,
                           AlibcTradeCallback callback) {
        lastPage = page;
        lastParams = exParams;
        return 0;
    }
}
