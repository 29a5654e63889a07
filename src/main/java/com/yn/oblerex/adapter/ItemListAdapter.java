/*
 * Shows Item cards in a RecyclerView followed by one footer row that shows paging state: a loading
 * view while more items are fetched, or a fail view after a failed fetch. The footer is a single
 * view inflated once in the constructor and handed to every footer holder. beginLoading,
 * showLoadFailed and hideFooter set the loading flag and the footer views' visibility. The attach
 * and detach callbacks start or stop the loading animation only when the footer enters or leaves
 * the window while loading is true.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingAnim;
import com.yn.oblerex.app.ImageUrls;
import com.yn.oblerex.data.bean.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter {

    static class ItemHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected TextView price;
        protected TextView title;

        public ItemHolder(final View itemView, int type) {
            super(itemView);
            // Views are looked up only for type 0; footer holders leave image, price and title
            // null, which is why bindItem touches them only in case 0.
            switch (type) {
                case 0:
                    image = (ImageView) itemView.findViewById(R.id.iv);
                    price = (TextView) itemView.findViewById(R.id.tv_price);
                    title = (TextView) itemView.findViewById(R.id.tv_title);
                    // Waits for the first layout pass that gives the image a width, caps its
                    // height to that width, then removes itself; a 360px-wide image gets a max
                    // height of 360px. Below Jelly Bean the older removal method is used because
                    // the newer one does not exist there.
                    image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (image.getWidth() > 0) {
                                image.setMaxHeight(image.getWidth());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    private Context context;
    private List<Item> items;
    private OnItemClickListener listener;
    private LoadingAnim loadingAnim = new LoadingAnim();

    private View footView;
    private View loadingView;
    private View failView;

    /**
     * True between beginLoading and a later showLoadFailed or hideFooter; the attach and detach
     * callbacks read it to decide whether the animation runs.
     */
    private boolean loading;

    public ItemListAdapter(Context context, OnItemClickListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
        initFooter();
    }

    private void initFooter() {
        // Inflated with no parent, so explicit layout params are needed for the footer to span the
        // full width.
        footView = LayoutInflater.from(context).inflate(R.layout.foot_recycler, null);
        footView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        loadingView = footView.findViewById(R.id.loading);
        failView = footView.findViewById(R.id.fail);

        hideFooter();
    }

    private void startLoadingAnim() {
        if (loadingView != null) {
            loadingAnim.startAnim(context, loadingView);
        }
    }

    private void stopLoadingAnim() {
        if (loadingView != null) {
            loadingAnim.stopAnim();
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer; with 3 items the count is 4 and position 3 is the footer,
        // and with no items position 0 is the footer.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 1 : 0; // 1: foot view
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    /**
     * Reached from onViewDetachedFromWindow; stops the animation when the footer leaves the window
     * during loading.
     */
    public void recycleHolder(ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 1 && loading) {
            stopLoadingAnim();
        }
    }

    public void bindItem(ItemHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                final Item item = items.get(position);
                // The price text is the currency string from resources, a space, then itemPrice.
                Glide.with(context).load(ImageUrls.resolve(item.itemPic)).placeholder(R.mipmap.md_placeholder_1to1).centerCrop().into(holder.image);
                holder.price.setText(context.getResources().getString(R.string.rmb) + " " + item.itemPrice);
                holder.title.setText(item.itemName);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(item);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Skips any item the list already contains by Item.equals, so appending an overlapping page
     * adds no duplicate cards.
     */
    public void addItems(List<Item> items) {
        for (Item item : items) {
            if (!this.items.contains(item)) {
                this.items.add(item);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // IDs are the positions themselves, so an item's ID changes if it shifts position.
        return position;
    }

    /**
     * beginLoading does not show loadingView, so this is where it becomes visible and starts
     * animating, once the footer attaches while loading.
     */
    public void handleAttached(ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 1 && loading) {
            if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            startLoadingAnim();
        }
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View item = View.inflate(context, R.layout.item_single, null);
                return new ItemHolder(item, viewType);

            case 1:
                return new ItemHolder(footView, viewType);
        }

        return null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        handleAttached((ItemHolder) holder);
    }

    public List<Item> getItems() {
        return items;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        recycleHolder((ItemHolder) holder);
    }

    /**
     * Ends loading, swaps the footer to the fail view and returns that view to the caller.
     */
    public View showLoadFailed() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            stopLoadingAnim();
        }
        if (failView != null) {
            failView.setVisibility(View.VISIBLE);
        }
        loading = false;
        return failView;
    }

    public void hideFooter() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            stopLoadingAnim();
        }
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
        loading = false;
    }

    /**
     * Only hides the fail view and sets the flag; the loading view appears in handleAttached when
     * the footer attaches.
     */
    public void beginLoading() {
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public interface OnItemClickListener {
        void onClick(Item item);
    }
}
