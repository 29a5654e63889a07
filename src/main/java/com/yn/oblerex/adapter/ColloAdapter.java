/*
 * Shows a list of SingleDetails.Collo entries as image cards. Each row loads a thumbnail version
 * of the entry's surface URL into its ImageView. A tap loads the larger preview version of the
 * same URL as a Bitmap. Once that bitmap is ready, the entry, the bitmap and the row's ImageView
 * go to the ColloClickListener given to the constructor.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yn.oblerex.R;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.SingleDetails;

import java.util.List;

public class ColloAdapter extends RecyclerView.Adapter {
    /**
     * Stored as passed rather than copied, so changes the caller makes to this list are what
     * getItemCount and binding see once the adapter is notified.
     */
    private List<SingleDetails.Collo> collos;
    private Context context;
    private ColloClickListener listener;

    public ColloAdapter(Context context, List<SingleDetails.Collo> collos, ColloClickListener listener) {
        this.context = context;
        this.collos = collos;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return collos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ColloHolder) holder, position);
    }

    public ColloHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent drops the layout root's own layout params, so the card gets the
        // RecyclerView layout manager's default params.
        View view = View.inflate(context, R.layout.card_collo, null);
        ColloHolder holder = new ColloHolder(view);
        return holder;
    }

    /**
     * The list shows a thumbnail URL, and only a tap fetches the preview URL, so the larger image
     * is downloaded just for the card the user opens.
     */
    public void bindHolder(ColloHolder holder, final int position) {
        String pic = collos.get(position).getSurface();
        String shot = AppUtils.toThumbnailUrl(pic);
        Glide.with(context)
                .load(shot)
                .placeholder(R.mipmap.md_placeholder_3to4)
                .into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener fires only after the preview bitmap has loaded, so the receiver
                // always gets a ready Bitmap. If the load fails, it is never called.
                Glide.with(context)
                        .load(AppUtils.toPreviewUrl(collos.get(position).getSurface()))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                listener.onColloClick(collos.get(position), resource, holder.image);
                            }
                        });
            }
        });
    }

    public interface ColloClickListener {
        void onColloClick(SingleDetails.Collo collo, Bitmap cartoon, View view);
    }

    protected static class ColloHolder extends RecyclerView.ViewHolder {
        protected ImageView image;

        public ColloHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
        }

    }
}
