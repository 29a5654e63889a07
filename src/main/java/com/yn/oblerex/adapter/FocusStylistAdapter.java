/*
 * Shows followed stylists in a RecyclerView with one extra footer row that signals paging state.
 * Stylist rows come from mList and fill an avatar, name, level badge and up to three collocation
 * images. The footer is a single view inflated in the constructor, and showLoading, showFail and
 * hideAllFoot switch it between a spinning loader, a fail view and nothing. Row clicks and
 * footer-fail clicks are passed to the OnViewAction set at construction.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yn.oblerex.R;
import com.yn.oblerex.bean.FocusStylist;

import java.util.ArrayList;
import java.util.List;

public class FocusStylistAdapter extends RecyclerView.Adapter<FocusStylistAdapter.MyViewHolder> {

    /**
     * Every position below getItemCount() - 1 is a stylist row and the last position is the
     * footer.
     */
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_FOOT = 1;
    private Context mContext;
    private List<FocusStylist> mList;
    /**
     * One footer view that every footer holder wraps, so the state set by showLoading or showFail
     * stays on it.
     */
    private View mFootView;
    private View mFootLoading;
    private View mFootFail;
    private OnViewAction mAction;

    /**
     * The footer is built here, so the show and hide methods can be called as soon as the adapter
     * exists.
     */
    public FocusStylistAdapter(Context context, OnViewAction action) {
        mContext = context;
        mAction = action;
        mList = new ArrayList<>();
        addFootView();
    }

    /**
     * Items are appended without a change notification, so the RecyclerView shows them only after
     * the caller notifies it.
     */
    public void addList(List<FocusStylist> list) {
        mList.addAll(list);
    }

    /**
     * Returns the adapter's own list, so changes made to it change what the adapter binds.
     */
    public List<FocusStylist> getList() {
        return mList;
    }

    private void addFootView() {
        // Inflated with no parent, so the layout's root layout params are not applied here.
        mFootView = LayoutInflater.from(mContext).inflate(R.layout.footer_rl_load, null);
        mFootLoading = mFootView.findViewById(R.id.loading);
        mFootFail = mFootView.findViewById(R.id.fail);
        // A click on the fail view is passed to onFailClick, for example to retry loading.
        mFootFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction != null) {
                    mAction.onFailClick();
                }
            }
        });
        // The footer starts with both of its states hidden.
        hideAllFoot();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position, so with an empty list position 0 (count 1) is
        // the footer.
        return position == (getItemCount() - 1) ? VIEW_TYPE_FOOT : VIEW_TYPE_NORMAL;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        MyViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                View view = View.inflate(mContext, R.layout.item_focus_stylist, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                viewHolder = new MyViewHolder(view, viewType);
                break;
            case VIEW_TYPE_FOOT:
                // Reuses the prebuilt footer view; its holder leaves the image and text fields
                // null.
                viewHolder = new MyViewHolder(mFootView, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_NORMAL) {
            // Footer rows are skipped above, so the position maps straight into mList; with 3
            // stylists, positions 0 to 2 bind them and position 3 is the footer.
            final FocusStylist focusStylist = mList.get(position);
            Picasso.with(mContext)
                    .load(focusStylist.avatar)
                    .placeholder(R.mipmap.md_avatar_default)
                    .fit()
                    .centerCrop()
                    .into(holder.ivAvatar);
            holder.tvName.setText(focusStylist.name);
            // Levels 1 to 6 get matching badges; any other value, such as 0 or 7, gets the v0
            // badge.
            switch (focusStylist.level) {
                case 1:
                    holder.ivVip.setImageResource(R.mipmap.md_stylist_v1);
                    break;
                case 2:
                    holder.ivVip.setImageResource(R.mipmap.md_stylist_v2);
                    break;
                case 3:
                    holder.ivVip.setImageResource(R.mipmap.md_stylist_v3);
                    break;
                case 4:
                    holder.ivVip.setImageResource(R.mipmap.md_stylist_v4);
                    break;
                case 5:
                    holder.ivVip.setImageResource(R.mipmap.md_stylist_v5);
                    break;
                case 6:
                    holder.ivVip.setImageResource(R.mipmap.md_stylist_v6);
                    break;
                default:
                    holder.ivVip.setImageResource(R.mipmap.md_stylist_v0);
                    break;
            }
            // The three slots are filled in order from the first collocations; with two
            // collocations, pic1 and pic2 load and pic3 is cleared.
            if (focusStylist.getCollocations().size() > 0) {
                Picasso.with(mContext).load(focusStylist.getCollocations().get(0).getSurface()).placeholder(R.mipmap.md_placeholder).into(holder.ivPic1);
            } else {
                // Cancelling stops a load started for this recycled view's earlier item from
                // landing after the view is cleared to white.
                Picasso.with(mContext).cancelRequest(holder.ivPic1);
                holder.ivPic1.setImageResource(android.R.color.white);
            }
            if (focusStylist.getCollocations().size() > 1) {
                Picasso.with(mContext).load(focusStylist.getCollocations().get(1).getSurface()).placeholder(R.mipmap.md_placeholder).into(holder.ivPic2);
            } else {
                Picasso.with(mContext).cancelRequest(holder.ivPic2);
                holder.ivPic2.setImageResource(android.R.color.white);
            }
            if (focusStylist.getCollocations().size() > 2) {
                Picasso.with(mContext).load(focusStylist.getCollocations().get(2).getSurface()).placeholder(R.mipmap.md_placeholder).into(holder.ivPic3);
            } else {
                Picasso.with(mContext).cancelRequest(holder.ivPic3);
                holder.ivPic3.setImageResource(android.R.color.white);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAction != null) {
                        // Passes the stylist captured at bind time.
                        mAction.onClick(focusStylist);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Starts at 1 to count the footer row.
        int count = 1;
        if (mList != null) {
            count += mList.size();
        }
        return count;
    }

    public void showLoading() {
        hideAllFoot();
        mFootLoading.setVisibility(View.VISIBLE);
        // The animation repeats without end and keeps running until this view's animation is
        // changed elsewhere.
        ImageView iv = (ImageView) mFootLoading.findViewById(R.id.iv_loading_more);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        animation.setRepeatCount(Animation.INFINITE);
        iv.startAnimation(animation);
    }

    /**
     * Returns the fail view so the caller can work with it directly.
     */
    public View showFail() {
        hideAllFoot();
        mFootFail.setVisibility(View.VISIBLE);
        return mFootFail;
    }

    public void hideAllFoot() {
        mFootLoading.setVisibility(View.GONE);
        mFootFail.setVisibility(View.GONE);
    }

    protected static class MyViewHolder extends RecyclerView.ViewHolder {
        protected ImageView ivAvatar;
        protected ImageView ivVip;
        protected ImageView ivPic1;
        protected ImageView ivPic2;
        protected ImageView ivPic3;
        protected TextView tvName;

        /**
         * Looks up row views only for the normal type; footer holders keep every field null.
         */
        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case VIEW_TYPE_NORMAL:
                    ivAvatar = (ImageView) itemView.findViewById(R.id.civ_avatar);
                    ivVip = (ImageView) itemView.findViewById(R.id.iv_vip);
                    ivPic1 = (ImageView) itemView.findViewById(R.id.iv_pic1);
                    ivPic2 = (ImageView) itemView.findViewById(R.id.iv_pic2);
                    ivPic3 = (ImageView) itemView.findViewById(R.id.iv_pic3);
                    tvName = (TextView) itemView.findViewById(R.id.tv_name);
                    break;
            }
        }
    }

    public interface OnViewAction {
        void onClick(FocusStylist focusStylist);
        void onFailClick();
    }

}
