/*
 * Lays out a product detail screen in one RecyclerView: position 0 is a header with a swipeable
 * image gallery, dot indicator, title, price and a horizontal list of related collocations, and
 * each later position is one illustration image. The constructor filters the illustration URLs
 * once, dropping those that end in "gif", and the item count and image positions come from that
 * filtered list. Gallery loads, page changes and collocation clicks all go back through
 * SingleDetailsCallback; collocation clicks arrive by way of ColloAdapter. The gallery is made
 * square on its first layout pass, and its width is stored then for getViewPagerWidth.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.yn.oblerex.R;
import com.yn.oblerex.app.ImageUrls;
import com.yn.oblerex.data.bean.SingleDetails;
import com.yn.oblerex.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ColloAdapter.ColloClickListener {

    public interface SingleDetailsCallback {
        void onSurfaceShow();
        void onSurfaceSwitch(int position);
        void onRelativeCollocationClick(SingleDetails.Collo collo, Bitmap coverBmp, View cover);
    }

    private @NonNull Context context;
    private @NonNull SingleDetails details;
    private @NonNull SingleDetailsCallback callback;
    /**
     * Replaced on every header bind; the page listener reads this field, so the dots follow the
     * latest gallery.
     */
    private com.yn.oblerex.utils.DotIndicator dotIndicator;
    /**
     * Zero until the header's gallery has been laid out with a nonzero width.
     */
    private int viewPagerWidth;
    private List<String> imageUrls;

    public SingleDetailsAdapter(
            @NonNull Context context,
            @NonNull SingleDetails details,
            @NonNull SingleDetailsCallback callback) {
        this.context = context;
        this.details = details;
        this.callback = callback;

        // Runs once, so later changes to the details do not alter the image rows.
        filterImages(details.getItem_illustration());
    }

    private void bindDetails(DetailHolder holder) {
        bindImages(holder, details.getItem_pics());
        holder.titleView.setText(details.getItem_name());
        holder.priceView.setText(context.getResources().getString(R.string.rmb) + " " + details.getItem_price());
        bindCollocations(holder, details.getCollocations());
    }

    /**
     * Builds one ImageView per gallery URL, wraps them in a ViewListPagerAdapter, then sets up
     * paging and dots.
     */
    private void bindImages(final DetailHolder holder, List<String> images) {
        final List<View> imageViews = new ArrayList<>();
        dotIndicator = new com.yn.oblerex.utils.DotIndicator(context, holder.dotLayout);
        for (String figure : images) {

            // Inflated without a parent because the pager adds it later with its own layout
            // params.
            ImageView iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.single_image_2, null, false);

            Glide.with(context)
                    .load(ImageUrls.resolve(figure))
                    .placeholder(R.mipmap.md_placeholder_1to1)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on with its usual failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            // Fires for each gallery image that finishes loading, cache hits
                            // included; returning false still lets Glide set the drawable into iv.
                            callback.onSurfaceShow();
                            return false;
                        }
                    })
                    .into(iv);

            imageViews.add(iv);
        }
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(imageViews);
        holder.viewPager.setAdapter(adapter);
        holder.viewPager.setCurrentItem(0);

        // Clearing first stops a header rebind from stacking listeners, which would report each
        // page change more than once.
        holder.viewPager.clearOnPageChangeListeners();
        holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                dotIndicator.selectDot(position);
                callback.onSurfaceSwitch(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        holder.viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips passes before the pager has a width; the first pass with one makes the
                // pager square, so 720px wide gives 720px high, and then removes the listener.
                if (holder.viewPager.getWidth() > 0) {
                    ViewGroup.LayoutParams layoutParams = holder.viewPager.getLayoutParams();
                    layoutParams.height = holder.viewPager.getWidth();
                    viewPagerWidth = holder.viewPager.getWidth();
                    holder.viewPager.setLayoutParams(layoutParams);

                    // Dots are built only after layout, and the first dot is selected to match
                    // setCurrentItem(0).
                    dotIndicator.clearDots();
                    dotIndicator.addDots(imageViews.size());
                    dotIndicator.selectDot(0);

                    holder.viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            }
        });

    }

    private void bindDetailImage(final DetailImageHolder holder, final int position) {
        // Shifts by one because position 0 is the header; with 2 filtered images the count is 3
        // and position 2 shows imageUrls[1].
        String imageUrl = imageUrls.get(position - 1);
        Glide.with(context)
                .load(ImageUrls.resolve(imageUrl))
                .placeholder(R.mipmap.md_placeholder)
                .into(new GlideDrawableImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        holder.image.setImageDrawable(resource);
                    }
                });
    }

    //filter .gif
    private void filterImages(List<String> urls) {
        imageUrls = new ArrayList<>();
        for (String url : urls) {
            // Matches any URL whose last three characters are "gif", with or without a dot before
            // them, and the match is case-sensitive.
            if (!url.endsWith("gif")) {
                imageUrls.add(url);
            }
        }
    }

    private void bindCollocations(DetailHolder holder, List<SingleDetails.Collo> collos) {
        // A null or empty list hides both the related title and the list instead of leaving an
        // empty row.
        if (collos != null && collos.size() > 0) {

            // A new layout manager and ColloAdapter are created on every header bind.
            LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.collocationList.setLayoutManager(manager);

            ColloAdapter adapter = new ColloAdapter(context, collos, this);
            holder.collocationList.setAdapter(adapter);

        } else {
            holder.collocationList.setVisibility(View.GONE);
            holder.collocationTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return imageUrls.size() + 1; // details + images
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 1.
        return position == 0 ? 1 : 2;// 1: details, 2:detail image
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View details = LayoutInflater.from(context).inflate(R.layout.layout_single_details, parent, false);
                holder = new DetailHolder(details);
                break;

            case 2:
                View image = LayoutInflater.from(context).inflate(R.layout.single_image, parent, false);
                holder = new DetailImageHolder(image);
                break;
        }

        // Stays null for any other view type, which getItemViewType never returns.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                bindDetails((DetailHolder) holder);
                break;

            case 2:
                bindDetailImage((DetailImageHolder) holder, position);
                break;
        }
    }

    @Override
    public void onColloClick(SingleDetails.Collo collo, Bitmap coverBmp, View cover) {
        callback.onRelativeCollocationClick(collo, coverBmp, cover);
    }

    public int getViewPagerWidth() {
        return viewPagerWidth;
    }

    private class DetailHolder extends RecyclerView.ViewHolder {
        private ViewPager viewPager;
        private LinearLayout dotLayout;
        private TextView titleView;
        private TextView priceView;
        private TextView collocationTitle;
        private RecyclerView collocationList;

        DetailHolder(View view) {
            super(view);

            viewPager = (ViewPager) view.findViewById(R.id.vp_surface);
            dotLayout = (LinearLayout) view.findViewById(R.id.ll_surface_dot);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            collocationTitle = (TextView) view.findViewById(R.id.tv_relative_collo);
            collocationList = (RecyclerView) view.findViewById(R.id.rv_relative_collo);
            // Added in the holder constructor, so each header view gets the decoration once rather
            // than on every bind.
            collocationList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Insets are 8dp on the top and right and 24dp on the bottom. The left inset
                    // is 24dp when collocationList.getChildAdapterPosition(view) returns 0, and 0 otherwise.
                    final int spaceH = MediaUtils.dpToPx(context, 8f);
                    final int spaceV = MediaUtils.dpToPx(context, 8f);
                    int left = (collocationList.getChildAdapterPosition(view) == 0 ? MediaUtils.dpToPx(context, 24f) : 0);
                    outRect.set(left, spaceH, spaceV, MediaUtils.dpToPx(context, 24f));
                }
            });

        }
    }

    private class DetailImageHolder extends RecyclerView.ViewHolder {
        protected ImageView image;

        DetailImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView;
        }
    }


}
