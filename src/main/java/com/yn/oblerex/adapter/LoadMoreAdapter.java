/*
 * Serves as an abstract RecyclerView base that appends one footer row after the subclass's
 * content, as reported by getContentCount. The footer is a single view inflated in the constructor
 * and holds loading, fail and no-more children, of which at most one is visible at a time.
 * hideFooter, showFailView, showNoMore and showLoading switch between these states. The loading
 * flag and footerAttached together decide when the LoadingAnim runs, so it plays only while
 * loading and the footer is on screen. Content rows use view type 101, which the base does not
 * create, so subclasses supply them by overriding createFooterHolder and bindFooter.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingAnim;

/**
 * RecyclerView adapter with a footer that shows the loading, failed or no-more state.
 */
public abstract class LoadMoreAdapter extends RecyclerView.Adapter{
    private View footerView;
    private boolean footerAttached;
    private View loadingView;
    private LoadingAnim loadingAnim=new LoadingAnim();
    private View failView;
    private View noMoreView;
    private boolean loading;

    @NonNull
    protected Context context;
    LoadMoreAdapter(@NonNull Context context) {
        this.context = context;
        // The footer exists before any show call, so state can be set before the list is
        // displayed.
        initViews();
    }

    private void initViews() {
        footerView = LayoutInflater.from(context).inflate(R.layout.foot_recycler,null);
        // Inflated with a null parent, so width and height rules are set explicitly.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView = footerView.findViewById(R.id.loading);
        failView = footerView.findViewById(R.id.fail);
        noMoreView = footerView.findViewById(R.id.no_more);
    }
    private void startLoadingAnim(){
        if(loadingView!=null) {
            loadingAnim.startAnim(context,loadingView);
        }
    }
    private void stopLoadingAnim(){
        if(loadingView!=null) {
            loadingAnim.stopAnim();
        }
    }
    @Override
    public int getItemCount() {
        // content items plus the footer
        return getContentCount()+1;
    }

    public abstract int getContentCount();

    @Override
    public int getItemViewType(int position) {
        // 100 marks the footer and 101 content, e.g. 5 content rows give a count of 6 and position
        // 5 becomes the footer.
        return position>=getItemCount()-1?100:101;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For type 101 the base returns null, so a subclass must override createFooterHolder to
        // build content rows.
        return createFooterHolder(parent,viewType);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder must be a FooterViewHolder or a subclass of it, since it is cast here and
        // in the attach and detach hooks.
        bindFooter((FooterViewHolder) holder,position);
    }

    public void bindFooter(FooterViewHolder holder,int position){

    }

    public FooterViewHolder createFooterHolder(ViewGroup parent,int viewType){
        if(viewType ==100) {
            // Always wraps the same footer view, so only one footer holder can exist at a time.
            return new FooterViewHolder(footerView);
        }
        return null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder){
        onFooterAttached((FooterViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder){
        onFooterDetached((FooterViewHolder) holder);
    }

    public void onFooterAttached(FooterViewHolder holder){
        // Subclasses overriding this must call super, or footerAttached and the animation stop
        // being tracked.
        super.onViewAttachedToWindow(holder);
        if(holder.getItemViewType()==100){
            footerAttached=true;
            // Resumes the animation for a load that started while the footer was off screen.
            if(loading){
                startLoadingAnim();
            }
        }
    }
    public void onFooterDetached(FooterViewHolder holder){
        super.onViewDetachedFromWindow(holder);
        if(holder.getItemViewType()==100){
            footerAttached=false;
            // Only the animation stops; loading stays true so that reattaching restarts it.
            if(loading){
                stopLoadingAnim();
            }
        }
    }

    public void hideFooter(){
        if(loadingView!=null) {
            loadingView.setVisibility(View.GONE);
            stopLoadingAnim();
        }
        this.loading=false;
        if(failView!=null){
            failView.setVisibility(View.GONE);
        }
        if(noMoreView!=null){
            noMoreView.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the fail view so the caller can attach a retry action; it is null if the layout
     * lacks that child.
     */
    public View showFailView() {
        if(loadingView!=null){
            loadingView.setVisibility(View.GONE);
            stopLoadingAnim();
        }
        this.loading=false;
        if(failView!=null){
            failView.setVisibility(View.VISIBLE);
        }
        if(noMoreView!=null){
            noMoreView.setVisibility(View.GONE);
        }
        return failView;
    }

    public void showNoMore(){
        if(loadingView!=null) {
            loadingView.setVisibility(View.GONE);
            stopLoadingAnim();
        }
        this.loading=false;
        if(failView!=null){
            failView.setVisibility(View.GONE);
        }
        if(noMoreView!=null){
            noMoreView.setVisibility(View.VISIBLE);
        }
    }
    public void showLoading(){
        if(loadingView!=null) {
            loadingView.setVisibility(View.VISIBLE);
            // When the footer is not attached yet, onFooterAttached starts the animation later,
            // because loading is set to true below.
            if(footerAttached) {
                startLoadingAnim();
            }
        }
        this.loading=true;
        if(failView!=null){
            failView.setVisibility(View.GONE);
        }
        if(noMoreView!=null){
            noMoreView.setVisibility(View.GONE);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }
}
