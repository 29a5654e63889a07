/*
 * Binds a list of product items to image-and-price cells, each cell loading its image through
 * Picasso and showing the price after a yuan sign. Clicks report the cell's position to a listener
 * that can be set at any time.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yn.oblerex.R;
import com.yn.oblerex.bean.ProductItem;

import java.util.List;

public class ProductItemAdapter extends RecyclerView.Adapter<ProductItemAdapter.MyViewHolder> {
    private Context context;
    private List<ProductItem> productItemList;
    private OnItemClickListener listener;

    /**
     * Keeps the given list itself, so later changes to it show up after the RecyclerView is
     * notified.
     */
    public ProductItemAdapter(Context context, List<ProductItem> productItemList) {
        this.context = context;
        this.productItemList = productItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_images, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {
        final ProductItem productItem = productItemList.get(position);
        Picasso.with(context)
                .load(productItem.getImg())
                .placeholder(R.mipmap.md_placeholder)
                .fit()
                .into(holder.ivImage);
        // The price is prefixed with the yuan sign, so a price of 99 shows as "¥99".
        holder.tvPrice.setText("¥" + productItem.getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so one set after binding still
                // receives it.
                if (listener != null) {
                    // Reports the position this holder was bound at.
                    listener.onClick(position);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when it moves.
        return productItemList == null ? 0 : (long) position;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return productItemList == null ? 0 : productItemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        protected ImageView ivImage;
        protected TextView tvPrice;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_surface);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }

}
