/*
 * Shows saved collocations as a grid of cover images with summed prices, followed by one footer
 * row. The host toggles the footer's loading and failure panels through showLoading, showFail,
 * showNoMore and hideAllFoot. The footer is a single view inflated in the constructor and reused
 * by every footer holder, so those changes appear without a rebind. The host supplies data with
 * setCollocationList and must notify the adapter itself. Tapping a row records an analytics event
 * and opens the detail screen for that collocation's id.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.bean.Collocation;
import com.yn.oblerex.bean.Item;

import java.util.List;

public class CollectionGridAdapter extends RecyclerView.Adapter<CollectionGridAdapter.MyViewHolder> {
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_FOOT = 1;
    private Context mContext;
    /**
     * Stays null until setCollocationList is called; until then only the footer row exists.
     */
    private List<Collocation> lst;

    /**
     * A single footer view shared by every footer holder; footLoading and footFail are its two
     * child panels.
     */
    private View footView;
    private View footLoading;
    private View footFail;

    public CollectionGridAdapter(Context context) {
        mContext = context;
        addFootView();
    }

    private void addFootView() {
        footView = LayoutInflater.from(mContext).inflate(R.layout.footer_rl_load, null);
        footLoading = footView.findViewById(R.id.loading);
        footFail = footView.findViewById(R.id.fail);
        // Both panels start hidden, so a fresh adapter shows an empty footer.
        hideAllFoot();
    }

    public List<Collocation> getList() {
        return lst;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                View view = View.inflate(mContext, R.layout.item_collection, null);
                holder = new MyViewHolder(view, viewType);
                break;
            case VIEW_TYPE_FOOT:
                // Wraps the shared footer view instead of inflating a new one, so state set
                // through showLoading or showFail shows up here.
                holder = new MyViewHolder(footView, viewType);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 3 collocations the count is 4, position 3
        // is the footer, and positions 0 to 2 index lst directly.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOT;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        int type = holder.getItemViewType();
        switch (type) {
            case VIEW_TYPE_NORMAL:
                Collocation collocation = lst.get(position);
                String imgUrl;
                // A surface value starting with http is used as is; any other value is treated as
                // a relative path and appended to the fixed image host.
                if (collocation.collocation_surface.startsWith("http")) {
                    imgUrl = collocation.collocation_surface;
                } else {
                    imgUrl = "http://images.example/" + collocation.collocation_surface;
                }

                Picasso.with(mContext).load(imgUrl).placeholder(R.mipmap.md_placeholder).fit().into(holder.iv);

                float price = 0;
                // Price is the sum of the items' string prices, and an unparseable price is logged
                // and skipped. For example, items priced 12.5, 7 and abc show ¥19.50.
                for (Item item : collocation.items) {
                    try {
                        price += Float.parseFloat(item.item_price);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                holder.tv.setText("¥" + String.format("%.02f", price));
                // A new listener is set on every bind, so a recycled view opens the collocation it
                // currently shows.
                holder.itemView.setOnClickListener(new OnMyClickListener(collocation));
                break;
            case VIEW_TYPE_FOOT:
                break;

        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the footer, so the count is never zero, even without data.
        int count = 1;
        if (lst != null) {
            count += lst.size();
        }
        return count;
    }

    public void setCollocationList(List<Collocation> lstCollocation) {
        // Only swaps the reference and issues no notify, so the caller must notify the adapter for
        // the grid to refresh.
        lst = lstCollocation;
    }

    public void showLoading() {
        hideAllFoot();
        footLoading.setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) footLoading.findViewById(R.id.iv_loading_more);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        animation.setRepeatCount(Animation.INFINITE);
        iv.startAnimation(animation);
    }

    public View showFail() {
        hideAllFoot();
        footFail.setVisibility(View.VISIBLE);
        // Returns the fail panel to the caller; this adapter attaches no handler to it.
        return footFail;
    }

    public void showNoMore() {
        // There is no separate end-of-list panel, so this only hides both footer panels.
        hideAllFoot();
    }

    public void hideAllFoot() {
        footLoading.setVisibility(View.GONE);
        footFail.setVisibility(View.GONE);
    }

    private class OnMyClickListener implements View.OnClickListener {
        private Collocation collocation;

        protected OnMyClickListener(Collocation collocation) {
            this.collocation = collocation;
        }

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "MinePage_Click_Collocation");
            Intent intent = new Intent(mContext, CollocationDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("collocationId", collocation.collocation_id);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iv;
        protected TextView tv;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            // Footer holders leave iv and tv null, and onBindViewHolder does nothing for the
            // footer type.
            switch (viewType) {
                case VIEW_TYPE_NORMAL:
                    iv = (ImageView) itemView.findViewById(R.id.iv_surface);
                    tv = (TextView) itemView.findViewById(R.id.tv_price);
                    break;
            }
        }
    }
}
