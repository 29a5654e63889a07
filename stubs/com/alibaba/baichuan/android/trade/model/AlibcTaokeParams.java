// Stand-in for the Alibaba Baichuan trade SDK's AlibcTaokeParams: the affiliate ids of a trade.
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
    public AlibcTaokeParams(String pid, String subPid, String unionId) {
    }
}
