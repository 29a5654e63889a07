// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeCallback: the answer to AlibcTrade.show
// (the stand-in never gives one).
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.android.trade.model.TradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(TradeResult tradeResult);

    void onFailure(int code, String msg);
}
