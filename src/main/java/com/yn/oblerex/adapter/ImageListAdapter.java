/*
 * Displays a column of images from URL strings, one ImageView row each, loaded with Glide. The
 * constructor copies the URLs and drops null or empty ones, so item count and positions refer to
 * the filtered list. Each holder remembers its current Glide target so that a rebind can cancel
 * the load it started before.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yn.oblerex.R;
import com.yn.oblerex.app.ImageUrls;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> imageUrls;

    public ImageListAdapter(Context context, List<String> imageUrls) {
        super();
        this.context = context;

        this.imageUrls = new ArrayList<>();
        // Builds a new list instead of keeping the caller's, so later changes to that list do not
        // reach this adapter.
        for (String url : imageUrls) {
            if (!TextUtils.isEmpty(url)) {
                this.imageUrls.add(url);
            }
        }
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageHolder) holder, position);
    }

    public void bindImage(final ImageHolder holder, int position) {
        String url = imageUrls.get(position);
        // A recycled holder may still have a load pending for its earlier URL; clearing that
        // target stops an old image from landing on the reused view.
        if (holder.target != null) {
            Glide.clear(holder.target);
        }
        holder.target = Glide.with(context)
                .load(ImageUrls.resolve(url))
                .placeholder(R.mipmap.md_placeholder)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The drawable is set by hand because a SimpleTarget is not tied to the
                        // ImageView.
                        holder.image.setImageDrawable(resource);
                    }
                });
    }

    public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
        View image = View.inflate(context, R.layout.single_image, null);
        return new ImageHolder(image);
    }

    protected static class ImageHolder extends RecyclerView.ViewHolder {

        protected ImageView image;
        /**
         * Holds the target from the last bindImage call; null until the holder's first bind.
         */
        private SimpleTarget<GlideDrawable> target;

        public ImageHolder(final View itemView) {
            super(itemView);
            image = (ImageView) itemView;
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
