/*
 * Feeds a RecyclerView a detail screen made of three row kinds: the non-empty picture URLs first,
 * then one title row, then one card per collocation. getItemViewType maps a position to type 1
 * (picture), 3 (title) or 2 (card), createCollocationHolder builds the matching holder, and
 * bindViewHolder fills picture and card rows. Card positions are turned back into list indexes by
 * subtracting the picture count plus one. Card labels are drawn only after Glide reports the cover
 * image ready, through ImageLoadListener, which shares the adapter's context and label helpers.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.yn.oblerex.R;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.view.LineLimitFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CollocationDetailsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> pictures;
    private List<Collocation> collocations;
    private OnCollocationClickListener listener;

    public CollocationDetailsAdapter(Context context, List<String> pics, List<Collocation> collocations, OnCollocationClickListener listener){
        this.context = context;
        this.pictures = new ArrayList<>();
        this.collocations = collocations;
        this.listener = listener;

        // Empty strings are dropped here, so pictures.size() equals the number of picture rows and
        // the title row sits right after them.
        for (String pic:pics){
            if (!TextUtils.isEmpty(pic))
                this.pictures.add(pic);
        }

        // A null list becomes empty so getItemCount and the card lookups can call size() and get()
        // without a null check.
        if (this.collocations == null) {
            this.collocations = new ArrayList<>();
        } else {
            for (Collocation collocation : this.collocations) {
                // Rewrites the surface path on the Collocation objects themselves: a value
                // starting with "http" is kept, any other gets the AppConfig host prefixed, so
                // later loads receive an absolute URL.
                collocation.collocationSurface = collocation.collocationSurface.startsWith("http")
                        ? collocation.collocationSurface
                        :AppConfig.host("https://img2.cdn.example/") + collocation.collocationSurface;
            }
        }
    }

    /**
     * 设置图片
     * @param holder
     * @param position
     */
    private void bindPicture(final ImageViewHolder holder, int position){
        // Loads the small-size variant of the URL, cropped to fill; override with SIZE_ORIGINAL
        // asks Glide for the image's own dimensions instead of the view's.
        Glide.with(context)
                .load(AppUtils.toSmallImageUrl(pictures.get(position)))
                .placeholder(R.mipmap.md_placeholder_1to1)
                .centerCrop()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(holder.image);
    }

    /**
     * 清除搭配标签
     * @param holder
     */
    private void clearLabels(DetailViewHolder holder){
        // Removes children from the last index down, so each removal leaves the remaining lower
        // indexes unchanged.
        for (int i = holder.labelLayout.getChildCount() - 1;i >= 0;i--)
            holder.labelLayout.removeViewAt(i);
    }

    /**
     * 设置搭配
     * @param holder
     * @param position
     */
    private void bindCollocation(final DetailViewHolder holder, int position){
        // The position counts every row; subtracting pictures.size() + 1 gives the collocation
        // index, e.g. with 2 pictures, position 3 maps to collocation 0.
        int indexInList = getCollocationIndex(position);
        final Collocation collocation = collocations.get(indexInList);

        // Labels from a previously bound collocation are cleared now, because new labels are only
        // added once this cover image finishes loading.
        clearLabels(holder);

        // The listener adds labels when the thumbnail is ready; on a failed load it adds none, so
        // the label area stays empty.
        Glide.with(context)
                .load(AppUtils.toThumbnailUrl(collocation.collocationSurface))
                .placeholder(R.mipmap.md_placeholder_3to4)
                .listener(new ImageLoadListener(holder, collocation))
                .into(holder.surfaceImage);

        // Counts are formatted as plain integers with a fixed locale, so the output does not
        // follow the device locale.
        holder.viewCountText.setText(String.format(Locale.CHINESE, "%d", collocation.view));
        holder.likeCountText.setText(String.format(Locale.CHINESE, "%d", collocation.collected));

        // The cover image and the whole row both report the same collocation; with a null
        // listener, clicks do nothing.
        holder.surfaceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCollocationClick(collocation);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCollocationClick(collocation);
            }
        });
    }

    /**
     * 设置标签
     * @param holder
     * @param collocation
     */
    private void bindLabels(DetailViewHolder holder, Collocation collocation){
        // Each inflate call with labelLayout as root attaches one new label view and returns
        // labelLayout itself, so after clearLabels the label just added is child i.
        if (collocation.labels != null) {
            for (int i = 0; i < collocation.labels.size(); i++) {
                LineLimitFlowLayout flb = (LineLimitFlowLayout) View.inflate(context, R.layout.label_black, holder.labelLayout);
                TextView label = (TextView) flb.getChildAt(i);
                label.setText(collocation.labels.get(i));
            }
        }
    }

    /**
     * 计算搭配在布局的开始位置
     * @return
     */
    private int getCollocationOffset(){
        // The picture rows plus the single title row come before the first card.
        return pictures.size() + 1;
    }

    @Override
    public int getItemCount() {
        // The title row is counted only when at least one collocation exists, e.g. 2 pictures and
        // 3 collocations give 6 rows, 2 pictures and none give 2.
        int count = pictures.size();
        count += collocations.size() > 0?collocations.size() + 1:0;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the picture count are pictures (1), the position right after them is the
        // title (3), and every later position is a card (2).
        if (position < pictures.size())
            return 1;
        else if (position == pictures.size()){
            return 3;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCollocationHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CollocationViewHolder) holder, position);
    }

    /**
     * Title rows (type 3) need no binding because their text is set when the holder is created.
     */
    public void bindViewHolder(CollocationViewHolder holder, int position){
        switch (getItemViewType(position)){
            case 1:
                bindPicture((ImageViewHolder) holder, position);
                break;
            case 2:
                bindCollocation((DetailViewHolder) holder, position);
                break;
        }
    }

    /**
     * Layouts are inflated with the parent but not attached, so they get RecyclerView layout
     * params; the title layout's root is itself the TextView.
     */
    public CollocationViewHolder createCollocationHolder(ViewGroup parent, int viewType){
        CollocationViewHolder holder = null;
        View view;
        switch (viewType){
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_illustration, parent, false);
                holder = new ImageViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.item_hot_recommend, parent, false);
                holder = new DetailViewHolder(view);
                break;
            case 3:
                TextView tvTitle = (TextView) LayoutInflater.from(context).inflate(R.layout.item_collo_details_title, parent, false);
                tvTitle.setText(context.getResources().getString(R.string.hot_collocation));
                holder = new CollocationViewHolder(tvTitle);
                break;
        }
        return holder;
    }

    protected static class CollocationViewHolder extends RecyclerView.ViewHolder {
        public CollocationViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class ImageViewHolder extends CollocationViewHolder {
        protected ImageView image;
        public ImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv);
        }
    }

    protected static class DetailViewHolder extends CollocationViewHolder {
        ImageView surfaceImage;
        LineLimitFlowLayout labelLayout;
        TextView viewCountText;
        TextView likeCountText;
        public DetailViewHolder(View view) {
            super(view);
            surfaceImage = (ImageView) view.findViewById(R.id.iv_surface);
            labelLayout = (LineLimitFlowLayout) view.findViewById(R.id.nfl_label);
            // The label area is limited to one line.
            labelLayout.setLineCount(1);
            viewCountText = (TextView) view.findViewById(R.id.tv_view);
            likeCountText = (TextView) view.findViewById(R.id.tv_like);
        }
    }

    /**
     * Glide request listener tied to one holder and collocation; every callback returns false, so
     * Glide still sets the drawable or placeholder on the target itself.
     */
    private class ImageLoadListener implements RequestListener<String, GlideDrawable> {
        private DetailViewHolder holder;
        private Collocation collocation;

        ImageLoadListener(DetailViewHolder holder, Collocation collocation) {
            this.holder = holder;
            this.collocation = collocation;
        }

        /**
         * Clearing first keeps labels from doubling if the ready callback runs more than once for
         * the same holder.
         */
        public boolean onImageReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            clearLabels(holder);
            bindLabels(holder, collocation);
            return false;
        }

        @Override
        public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            return onImageFailed(exception, model, target, isFirstResource);
        }

        public boolean onImageFailed(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return onImageReady(resource, model, target, isFromMemoryCache, isFirstResource);
        }
    }

    /**
     * Inverse of the row layout, position minus pictures.size() minus one; only meaningful for
     * type 2 positions.
     */
    public int getCollocationIndex(int position) {
        return position - getCollocationOffset();
    }

    public interface OnCollocationClickListener {
        void onCollocationClick(Collocation item);
    }
}
