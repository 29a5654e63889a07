/*
 * Feeds a RecyclerView a user's collocation cards followed by one footer row that shows either a
 * loading animation or a failure notice. The footer is a single view built once in the constructor
 * and reused for the last position; whether loading is in progress is read back from its loading
 * view's visibility, and attach and detach callbacks restart or stop the animation. A manage mode,
 * entered by selectForDelete and left by exitDeleteMode, shows a checkbox per card and records
 * choices in each Collocation's isReadyDelete flag, which getSelectedCollocations collects.
 * Clicks, long clicks and checkbox changes are reported through OnCollocationActionListener.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingAnim;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.Collocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CollocationListAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnCollocationActionListener listener;
    private List<Collocation> collocations;

    /**
     * One footer view shared by every footer holder; inflated without a parent.
     */
    private View footView;
    // 是否处于管理搭配的状态
    private boolean manageMode;

    private View failView;
    private View loadingView;
    /**
     * Drives the animation on loadingView; started by showLoading and stopped by hideFootStates or
     * when the footer leaves the window.
     */
    private LoadingAnim loadingAnim = new LoadingAnim();

    public CollocationListAdapter(Context context, OnCollocationActionListener listener){
        super();
        this.context = context;
        this.listener = listener;
        collocations = new ArrayList<>();
        // The footer views must exist before any other call, since hideFootStates and isLoading
        // read them directly.
        initFootView();
    }

    /**
     * 初始化底部加载提示
     */
    private void initFootView(){
        // Inflated with a null parent because the view is handed to a holder later; hideFootStates
        // then leaves both the loading and failure parts hidden.
        footView = LayoutInflater.from(context).inflate(R.layout.foot_recycler, null);
        loadingView = footView.findViewById(R.id.loading);
        failView = footView.findViewById(R.id.fail);
        hideFootStates();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still shows the footer.
        return collocations != null?collocations.size() + 1:1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer (type 1), e.g. 3 collocations give 4 rows and
        // position 3 is the footer.
        return position == getItemCount() -1?1:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createManageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCollocation((ManageViewHolder) holder, position);
    }

    public static class ManageViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected TextView viewCountText;
        protected TextView likeCountText;
        protected TextView tagText;
        protected CheckBox selectBox;

        /**
         * Footer holders (type 1) look up no views, so their fields stay null; only type 0 holders
         * reach the card branch of bindCollocation.
         */
        public ManageViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case 0:
                    image = (ImageView) view.findViewById(R.id.iv_surface);
                    viewCountText = (TextView) view.findViewById(R.id.tv_view);
                    likeCountText = (TextView) view.findViewById(R.id.tv_like);
                    tagText = (TextView) view.findViewById(R.id.tv_tag);
                    selectBox = (CheckBox) view.findViewById(R.id.cb_delete);
                    break;
                case 1:
                    break;
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Every holder passes through here; only the footer is acted on.
        startLoadingOnAttach((ManageViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        stopLoadingOnDetach((ManageViewHolder) holder);
    }

    /**
     * 停止加载动画
     * @param holder
     */
    public void stopLoadingOnDetach(ManageViewHolder holder){
        // Stops the animation when a loading footer scrolls away but leaves loadingView visible,
        // so isLoading stays true and the animation resumes on reattach.
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 1 && isLoading())
            loadingAnim.stopAnim();
    }

    /**
     * 设置加载动画
     * @param holder
     */
    public void startLoadingOnAttach(ManageViewHolder holder){
        // Restarts the animation when a footer that is still loading comes back on screen.
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 1 && isLoading())
            showLoading();
    }

    /**
     * 绑定搭配数据
     * @param holder
     * @param position
     */
    public void bindCollocation(final ManageViewHolder holder, int position){
        // Card rows bind data; the footer only restarts its animation if a load is in progress.
        if (holder.getItemViewType() == 0) {
            final Collocation collocation = collocations.get(position);

            // Relative surface paths get the AppConfig host prefixed before the thumbnail URL is
            // derived; values starting with "http" are used as they are.
            String thumbnailUrl = collocation.collocationSurface.startsWith("http") ? collocation.collocationSurface : AppConfig.host("https://img2.cdn.example/") + collocation.collocationSurface;
            Glide.with(context)
                    .load(AppUtils.toThumbnailUrl(thumbnailUrl))
                    .placeholder(R.mipmap.md_placeholder_3to4)
                    .into(holder.image);

            holder.viewCountText.setText(String.format(Locale.CHINESE, "%d", collocation.view));
            holder.likeCountText.setText(String.format(Locale.CHINESE, "%d", collocation.collected));
            // Long clicks are attached in every mode; the long-click listener itself ignores them
            // in manage mode.
            holder.itemView.setOnLongClickListener(new ItemLongClickListener(collocation));

            // 处于管理模式
            if (manageMode) {
                holder.selectBox.setVisibility(View.VISIBLE);
                // The new listener is set before setChecked so a recycled checkbox cannot write
                // into the previously bound collocation; setChecked then fires it only when the
                // box's old state differs, rewriting the same flag and reporting it.
                holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        collocation.isReadyDelete = isChecked;
                        if (listener != null)
                            listener.onCheckChanged(collocation.isReadyDelete);
                    }
                });
                holder.selectBox.setChecked(collocation.isReadyDelete);
            } else {
                holder.selectBox.setVisibility(View.GONE);
            }

            // state is parsed from a string: -2, -1 and 0 each show a tag with their own text and
            // background, 1 hides the tag.
            if (collocation.state != null) {
                switch (Integer.valueOf(collocation.state)) {
                    case -2:
                        holder.tagText.setVisibility(View.VISIBLE);
                        holder.tagText.setText("链接已失效");
                        holder.tagText.setBackgroundResource(R.drawable.md_note_disabled);
                        break;
                    case -1:
                        holder.tagText.setVisibility(View.VISIBLE);
                        holder.tagText.setText("审核不通过");
                        holder.tagText.setBackgroundResource(R.drawable.md_note_caution);
                        break;
                    case 0:
                        holder.tagText.setVisibility(View.VISIBLE);
                        holder.tagText.setText("待审核…");
                        holder.tagText.setBackgroundResource(R.drawable.md_note_hourglass);
                        break;
                    case 1:
                        holder.tagText.setVisibility(View.GONE);
                        break;
                }

                // Outside manage mode, cards with state 0 or below get no click listener; in
                // manage mode every card is clickable so it can be selected.
                if (Integer.valueOf(collocation.state) <= 0 && !manageMode) {
                    holder.itemView.setOnClickListener(null);
                } else
                    holder.itemView.setOnClickListener(new ItemClickListener(collocation, holder));
            } else {
                // A card without a state shows no tag and is always clickable.
                holder.tagText.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new ItemClickListener(collocation, holder));
            }
        } else if (holder.getItemViewType() == 1 && isLoading()) {
            showLoading();
        }
    }

    public interface OnCollocationActionListener {
        void onCheckChanged(boolean isReadyDelete);
        void onClick(Collocation collocation, View surfaceView, Bitmap bitmap);
        void onLongClick(Collocation collocation);
    }

    /**
     * 删除搭配
     * @param collocationId
     */
    public void removeCollocation(String collocationId){
        // Removes only the first card with a matching id and notifies that single position; no
        // match leaves the list unchanged.
        for (int i = 0;i < collocations.size();i++){
            if (collocations.get(i).collocationId.equals(collocationId)) {
                collocations.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * 添加搭配
     * @param items
     */
    public void addCollocations(List<Collocation> items){
        // Skips items the list already contains, as judged by List.contains; no change
        // notification is sent here.
        for (Collocation item:items){
            if (!collocations.contains(item))
                collocations.add(item);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 进入管理模式
     * @param firstCollocationId
     */
    public void selectForDelete(String firstCollocationId) {
        // Only the card whose id matches starts selected; every other card's flag is cleared, then
        // the whole list is rebound to show the checkboxes.
        manageMode = true;
        for (Collocation item:collocations)
            item.isReadyDelete = item.collocationId.equals(firstCollocationId);
        notifyDataSetChanged();
    }

    /**
     * 退出管理模式
     */
    public void exitDeleteMode() {
        // Selection flags are left as they are; only the mode changes and the list is rebound.
        manageMode = false;
        notifyDataSetChanged();
    }

    /**
     * 点击搭配图
     */
    private class ItemClickListener implements View.OnClickListener {
        private Collocation collocation;
        private ManageViewHolder holder;

        protected ItemClickListener(Collocation collocation, ManageViewHolder holder) {
            this.collocation = collocation;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // In manage mode a click toggles the checkbox, whose change listener then updates
            // isReadyDelete and notifies.
            if (manageMode) {
                holder.selectBox.setChecked(!collocation.isReadyDelete);
            } else {
                // Outside manage mode the full surface image, not the thumbnail, is loaded as a
                // bitmap, and the listener receives it together with the card's image view once it
                // is ready.
                String thumbnailUrl = collocation.collocationSurface.startsWith("http") ? collocation.collocationSurface : AppConfig.host("https://img2.cdn.example/") + collocation.collocationSurface;
                Glide.with(context)
                        .load(thumbnailUrl)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                listener.onClick(collocation, holder.image, resource);
                            }
                        });
            }
        }
    }

    private class ItemLongClickListener implements View.OnLongClickListener {

        private Collocation collocation;

        protected ItemLongClickListener(Collocation collocation) {
            this.collocation = collocation;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true in every case so the long press is consumed and no click follows; the
            // listener is told only outside manage mode.
            if (listener != null && !manageMode) {
                listener.onLongClick(collocation);
            }
            return true;
        }
    }

    /**
     * 创建ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    public ManageViewHolder createManageHolder(ViewGroup parent, int viewType){
        ManageViewHolder holder = null;
        switch (viewType){
            case 0:
                View view = View.inflate(context, R.layout.item_collocation, null);
                holder = new ManageViewHolder(view, viewType);
                break;
            case 1:
                // Every footer holder wraps the same footView instance.
                holder = new ManageViewHolder(footView, viewType);
                break;
        }
        return holder;
    }

    public List<Collocation> getCollocations() {
        return collocations;
    }

    /**
     * 显示加载动画
     */
    public void showLoading(){
        // Clearing both states first keeps loading and failure from showing together.
        hideFootStates();
        loadingView.setVisibility(View.VISIBLE);
        loadingAnim.startAnim(context, loadingView);
    }

    /**
     * 是否在加载
     * @return
     */
    public boolean isLoading(){
        // The loading state is the visibility of loadingView, so showLoading, hideFootStates and
        // showFailure all change what this returns.
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏动画、错误提示
     */
    public void hideFootStates(){
        loadingView.setVisibility(View.GONE);
        loadingAnim.stopAnim();
        failView.setVisibility(View.GONE);
    }

    /**
     * 显示加载失败的提示
     * @return
     */
    public View showFailure(){
        // Hides loading first, shows the failure part, and returns that view to the caller.
        hideFootStates();
        failView.setVisibility(View.VISIBLE);
        return failView;
    }

    /**
     * 获取选中的搭配
     * @return
     */
    public List<Collocation> getSelectedCollocations() {
        // Builds a new list of cards whose isReadyDelete flag is set; an empty result means
        // nothing is selected.
        List<Collocation> selected = new ArrayList<>();
        for (Collocation item:collocations){
            if (item.isReadyDelete)
                selected.add(item);
        }
        return selected;
    }
}
