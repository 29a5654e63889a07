// Stand-in for the Alibaba Baichuan trade SDK's TradeResult: a finished trade (the stand-in never
// makes one).
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
}
