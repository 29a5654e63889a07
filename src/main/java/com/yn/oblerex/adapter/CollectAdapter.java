/*
 * Lists collected items with one extra footer row at the end, and a delete mode that shows a check
 * box on each row. The selection lives on the items themselves as isReadyDelete. selectItem,
 * clearSelection and the check boxes set it, and getSelectedItems reads it back. Outside delete
 * mode the listener gets plain clicks and long clicks. After each check change it is told whether
 * every item is selected. One footer view is inflated up front, and the footer methods switch its
 * loading and failure parts.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingAnim;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.ImageUrls;
import com.yn.oblerex.data.bean.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的单品:最后一行是加载提示(类型 1),其余为单品(类型 0);长按进入删除模式
 */
public class CollectAdapter extends RecyclerView.Adapter {

    private Context context;
    private ItemSelectListener listener;
    private List<Item> items;

    // 是否处于删除模式
    private boolean selectMode;

    /**
     * Inflated once without a parent and reused for every footer holder.
     */
    private View footView;
    private View loadingView;
    private View failView;
    private LoadingAnim loadingAnim = new LoadingAnim();

    public CollectAdapter(Context context, ItemSelectListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
        footView = LayoutInflater.from(context).inflate(R.layout.foot_recycler, null);
        loadingView = footView.findViewById(R.id.loading);
        failView = footView.findViewById(R.id.fail);
        // The footer starts with both its loading and failure parts hidden.
        hideLoadingFooter();
    }

    @Override
    public int getItemCount() {
        // One more than the item count for the footer, so an empty list still has one row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Every footer holder wraps the same footView instance.
            return new ItemHolder(footView, viewType);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_collect_single, parent, false);
        return new ItemHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows have no bound content; the footer methods drive their views instead.
        if (viewHolder.getItemViewType() != 0) {
            return;
        }
        final ItemHolder holder = (ItemHolder) viewHolder;
        final Item item = items.get(position);

        Glide.with(context)
                .load(AppUtils.toThumbnailUrl(ImageUrls.resolve(item.itemPic == null ? "" : item.itemPic)))
                .placeholder(R.mipmap.md_placeholder_1to1)
                .into(holder.image);
        holder.titleText.setText(item.itemName);
        holder.priceText.setText("¥" + item.itemPrice);

        if (selectMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked. Otherwise, restoring a recycled row's
            // check state would fire the previous item's listener and overwrite that item's flag.
            holder.selectBox.setOnCheckedChangeListener(null);
            holder.selectBox.setChecked(item.isReadyDelete);
            holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.isReadyDelete = isChecked;
                    // Reports true only when the selected count equals the list size: 3 of 3
                    // checked gives true, 2 of 3 gives false.
                    if (listener != null)
                        listener.onCheckChangled(getSelectedItems().size() == items.size());
                }
            });
        } else {
            holder.selectBox.setOnCheckedChangeListener(null);
            holder.selectBox.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    // In delete mode a row tap flips the check box, which runs its change listener
                    // and updates the item's flag.
                    holder.selectBox.setChecked(!item.isReadyDelete);
                } else if (listener != null) {
                    listener.onClick(item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectMode && listener != null) {
                    listener.onLongClick(item);
                }
                // Returning true consumes the long press, so no click follows it. In delete mode
                // the press does nothing else.
                return true;
            }
        });
    }

    public List<Item> getItems() {
        // Returns the live list, so changes made by the caller show up here without any
        // notification.
        return items;
    }

    /**
     * 已在列表中的单品(按 itemTbid)不再添加
     */
    public void addItems(List<Item> newItems) {
        for (Item item : newItems) {
            // An item with a null itemTbid never matches findItem, so it is always added. New
            // items are not notified.
            if (findItem(item.itemTbid) < 0)
                items.add(item);
        }
    }

    public List<Item> getSelectedItems() {
        List<Item> selected = new ArrayList<>();
        for (Item item : items) {
            if (item.isReadyDelete)
                selected.add(item);
        }
        return selected;
    }

    /**
     * 进入删除模式,只选中 itemTbid 对应的单品
     */
    public void selectItem(String itemTbid) {
        // Every other item is unselected, and items with a null itemTbid are never selected.
        selectMode = true;
        for (Item item : items)
            item.isReadyDelete = item.itemTbid != null && item.itemTbid.equals(itemTbid);
        notifyDataSetChanged();
    }

    /**
     * 退出删除模式并清除选择
     */
    public void clearSelection() {
        selectMode = false;
        for (Item item : items)
            item.isReadyDelete = false;
        notifyDataSetChanged();
    }

    public void removeItem(String itemTbid) {
        int index = findItem(itemTbid);
        if (index >= 0) {
            // Only the first item with that itemTbid is removed, and only that row is notified;
            // the footer moves up by one.
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * A linear scan that returns the first matching index, or -1. A null argument matches nothing.
     */
    private int findItem(String itemTbid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).itemTbid != null && items.get(i).itemTbid.equals(itemTbid))
                return i;
        }
        return -1;
    }

    public void showLoadingFooter() {
        failView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingAnim.startAnim(context, loadingView);
    }

    public void hideLoadingFooter() {
        loadingView.setVisibility(View.GONE);
        loadingAnim.stopAnim();
        failView.setVisibility(View.GONE);
    }

    /**
     * 加载失败时的提示,调用者在其上设置重试
     */
    public View getLoadMoreView() {
        // The loading part and its animation are stopped before the failure part is shown, so only
        // one of them is visible.
        hideLoadingFooter();
        failView.setVisibility(View.VISIBLE);
        return failView;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView titleText;
        TextView priceText;
        CheckBox selectBox;

        ItemHolder(View view, int viewType) {
            super(view);
            // Footer holders leave all four fields null; onBindViewHolder returns for them before
            // reading any.
            if (viewType == 0) {
                image = (ImageView) view.findViewById(R.id.iv);
                titleText = (TextView) view.findViewById(R.id.tv_title);
                priceText = (TextView) view.findViewById(R.id.tv_price);
                selectBox = (CheckBox) view.findViewById(R.id.cb_delete);
            }
        }
    }

    public interface ItemSelectListener {
        void onCheckChangled(boolean isSelectedAll);

        void onClick(Item item);

        void onLongClick(Item item);
    }
}
