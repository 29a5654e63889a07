/*
 * Lists the items handed over in the launching Intent, lets the user filter them by tag with a row
 * of category buttons, and opens an item's detail page through the Alibaba Baichuan trade SDK when
 * it is tapped. onCreate must run handleParams, then initItems, then initCategories: the tag list
 * gains its "all" entry first, and the adapter must exist before the first button is checked,
 * because checking it calls updateItems. The checked button's index is kept in
 * iLastCheckedCategory, and each check change rebuilds the adapter's contents from the full item
 * list.
 */
package com.yn.oblerex.activity.collocation;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.ItemAdapter;
import com.yn.oblerex.activity.base.BaseActivity;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.data.bean.Tag;
import com.yn.oblerex.utils.MediaUtils;
import com.yn.oblerex.view.LineLimitFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemPurchaseActivity extends BaseActivity implements ItemAdapter.OnItemClickListener, IntentConst {

    private RecyclerView rvItems;
    private LineLimitFlowLayout layoutCategories;
    private List<Item> items;
    private List<Tag> tags;
    private String collocationId;
    private List<RadioButton> lstRbCategories;
    private ItemAdapter adapter;
    /**
     * Index into lstRbCategories and tags of the checked button; -1 until the first check, so the
     * listener has nothing to uncheck that first time.
     */
    private int iLastCheckedCategory = -1;

    /**
     * Precondition: the Intent must carry a "tags" list, because add is called on it directly. The
     * synthetic tag at index 0 shifts every real tag up by one, so tag index i matches button i
     * and index 0 means no filter.
     */
    private void handleParams() {
        Intent intent = getIntent();
        items = intent.getParcelableArrayListExtra("items");
        tags = intent.getParcelableArrayListExtra("tags");
        collocationId = intent.getStringExtra("collocationId");
        Tag allTag = new Tag();
        allTag.id = 0;
        allTag.text = getResources().getString(R.string.all);
        tags.add(0, allTag);
    }

    private void initCategories() {
        layoutCategories = (LineLimitFlowLayout) findViewById(R.id.layout_categories);
        lstRbCategories = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            // Passing the layout as root attaches the new view and returns the layout itself, so
            // the child is read back by index; this assumes the layout starts empty.
            View.inflate(getContext(), R.layout.item_purchase_category, layoutCategories);
            RadioButton rb = (RadioButton) layoutCategories.getChildAt(i);
            rb.setText(tags.get(i).text);
            // The list index is stored on the button so the shared listener can find both its tag
            // and its button.
            rb.setTag(i);
            lstRbCategories.add(rb);
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the previous button fires this listener again with isChecked
                    // false, which is ignored. For example, with button 2 checked and button 3
                    // then tapped, the list shows tag 3's items, button 2 is cleared, and the
                    // index becomes 3.
                    if (isChecked) {
                        int currentCategory = (int) buttonView.getTag();
                        updateItems(currentCategory);
                        if (iLastCheckedCategory >= 0) {
                            lstRbCategories.get(iLastCheckedCategory).setChecked(false);
                        }
                        iLastCheckedCategory = currentCategory;
                    }
                }
            });
        }
        // This fires the listener, so the list first shows all items.
        lstRbCategories.get(0).setChecked(true);
    }

    private void initItems() {
        rvItems = (RecyclerView) findViewById(R.id.rv_items);
        final LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvItems.setLayoutManager(llm);
        adapter = new ItemAdapter(getContext(), this);
        rvItems.setAdapter(adapter);
        rvItems.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets an 8dp top gap. With 5 items, position 4 meets 4 >= 5 - 1, so
                // only the last row gets the bottom gap as well.
                int position = rvItems.getChildAdapterPosition(view);
                // the last item also gets a bottom margin
                outRect.set(0, MediaUtils.dpToPx(getContext(), 8.0F), 0,
                        (position >= adapter.getItemCount() - 1) ?
                                MediaUtils.dpToPx(getContext(), 8.0F) : 0);
            }
        });
    }

    /**
     * An item is kept when its itemTbid equals any string in the tag's textItem array. The break
     * adds each item at most once, and the original item order is kept: textItem {"a","c"} over
     * items a, b, c gives a, c.
     */
    private void updateItems(int currentCategory) {
        adapter.clear();
        if (currentCategory == 0) {
            adapter.addItems(items);
        } else {
            String[] textItems = tags.get(currentCategory).textItem;
            List<Item> filteredItems = new ArrayList<>();
            for (Item item : items) {
                for (String textItem : textItems) {
                    if (item.itemTbid.equals(textItem)) {
                        filteredItems.add(item);
                        break;
                    }
                }
            }
            adapter.addItems(filteredItems);
        }
        // Refreshes the whole list once, after both the clear and the add.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_item_purchase;
    }

    @Override
    public void onClick(final Item item) {
        getDataProvider().getCacheStore().getUid()
                .observeOn(getSchedulerProvider().getMainScheduler())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String token) {
                        // 生成手淘详情打开方式, 以手淘详情为例:
                        AlibcDetailPage alibcDetailPage = new AlibcDetailPage(item.itemTbid);
                        //打开方式设置, 可选的webview出现方式地Auto、Native、H5如果是webview，则会使用一个默认的webview打开建议使用Auto方式，根据配置系统会自动判断
                        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Auto, false);
                        //设置淘客参数，包括渠道、返利id(mm)、adzone_id等
                        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("TAOKE_PID_PLACEHOLDER", "", "");
                        Map<String, String> exParams = new HashMap<>();
                        exParams.put("isv_code", "android," + "uid:" + token +
                                "," + "collocationId:" + collocationId +
                                "," + "item_id:" + item.itemTbid);
                        //使用sdk接口打开页面, 从而实现打开页面, 返回信息和处理操作
                        AlibcTrade.show(getContext(), alibcDetailPage, alibcShowParams,
                                alibcTaokeParams, exParams, new AlibcTradeCallback() {
                                    @Override
                                    public void onTradeSuccess(TradeResult tradeResult) {
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                    }
                                });
                        // Logged right after show is called, whatever the trade outcome.
                        MobclickAgent.onEvent(getApplicationContext(), "ColDetailPage_Buy_Single");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackArrowVisible();
        getTvTitle().setText(getResources().getString(R.string.item_could_buy));

        handleParams();
        initItems();
        initCategories();
    }
}
