// Stand-in for the Alibaba Baichuan trade SDK's AlibcDetailPage: the Taobao item page to open.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage {
    public String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }
}
