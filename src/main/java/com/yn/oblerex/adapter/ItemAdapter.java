/*
 * Lays out a RecyclerView list in four zones: regular items, a "similar" title row, direct items,
 * and a final end row. With 3 items and 2 direct items there are 7 positions: 0-2 are type 1, 3 is
 * the type 2 title, 4-5 are type 3, and 6 is the type 4 end row. Without direct items the title
 * disappears, leaving n items plus the end row. addItems sorts incoming items into the two lists
 * by isDirect and skips duplicates. Neither addItems nor clear notifies the adapter, so callers
 * must refresh it themselves.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yn.oblerex.R;
import com.yn.oblerex.data.bean.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Item> items;
    private List<Item> directItems;
    private OnItemClickListener listener;

    private void bindDirectItem(final ItemViewHolder holder, int position) {
        // Subtracts the regular items and the title row, e.g. position 4 with 3 items reads
        // directItems.get(0).
        final int count = position-items.size()-1;
        final Item item = directItems.get(count);
        Glide.with(context).load(item.itemPic).placeholder(R.mipmap.md_placeholder_1to1).centerCrop().into(holder.image);
        holder.priceView.setText(context.getResources().getString(R.string.rmb)+" "+item.itemPrice);
        holder.titleView.setText(item.itemName);
        // Direct items hide the "same" label that regular items show.
        holder.sameView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(item);
                }
            }
        });
    }

    private void bindItem(final ItemViewHolder holder, final int position) {
        final Item item = items.get(position);
        Glide.with(context).load(item.itemPic).placeholder(R.mipmap.md_placeholder_1to1).centerCrop().into(holder.image);
        holder.priceView.setText(context.getResources().getString(R.string.rmb)+" "+item.itemPrice);
        holder.titleView.setText(item.itemName);
        // Regular items show the "same" label; views are recycled across types 1 and 3, so both
        // binders must set it.
        holder.sameView.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The title row is counted only when direct items exist; the final +1 is the end row.
        int direct = directItems.size() > 0 ? directItems.size() + 1 : 0;
        return items.size()+ 1 + direct;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The end-row test comes before the title test so that, with no direct items, position
        // items.size() becomes the end row rather than a title.
        if(items.size()>position){
            viewType = 1;
        }else if(position >= getItemCount()-1){
            viewType = 4;
        }else if(items.size()==position){
            viewType = 2;
        }else{
            viewType = 3;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                // Inflated without a parent, so the holder sets layout params itself.
                View view = View.inflate(context,R.layout.item_single_purchase,null);
                holder = new ItemViewHolder(view);
                break;
            case 2://显示相似单品
                TextView emptyView = (TextView) View.inflate(context,R.layout.item_collo_details_title,null);
                emptyView.setText(context.getResources().getString(R.string.similar_single));
                holder = new EmptyViewHolder(emptyView);
                break;
            case 3://标题之后的商品
                View directView = View.inflate(context,R.layout.item_single_purchase,null);
                holder = new ItemViewHolder(directView);
                break;
            case 4://列表末尾项
                View noView = View.inflate(context,R.layout.item_indirect_empty,null);
                holder = new EmptyViewHolder(noView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Types 2 and 4 carry fixed content from creation and need no binding.
        switch (getItemViewType(position)) {
            case 1:
                bindItem((ItemViewHolder) holder, position);
                break;
            case 3:
                bindDirectItem((ItemViewHolder)holder, position);
                break;
        }
    }

    public ItemAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
        this.directItems = new ArrayList<>();
    }

    public void addItems(List<Item> items) {
        for (Item item : items) {
            // isDirect 0 goes to directItems and any other value to items; duplicates are detected
            // with equals.
            switch (item.isDirect) {
                case 0:
                    if (!directItems.contains(item))
                        this.directItems.add(item);
                    break;
                default:
                    if (!this.items.contains(item))
                        this.items.add(item);
                    break;
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView titleView, priceView, sameView;
        ItemViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_surface);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            sameView = (TextView) view.findViewById(R.id.tv_same);
            // Needed because views are inflated with a null parent and would otherwise have no
            // width rule.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnItemClickListener {
        void onClick(Item item);
    }

    /**
     * Does not notify the adapter.
     */
    public void clear() {
        items.clear();
        directItems.clear();
    }

    /**
     * Returns the live list, so caller changes affect the adapter directly.
     */
    public List<Item> getItems() {
        return items;
    }
}
