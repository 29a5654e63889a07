/*
 * Lists fans as avatar-and-name rows, followed by one footer row whose loading and failure panels
 * the host toggles through showLoading, showFail and hideAllFoot. The footer is a single view
 * inflated in the constructor and shared by every footer holder. Tapping its failure panel calls
 * OnViewAction.onFailClick. addList appends pages without removing duplicates or notifying, so the
 * host must notify after it.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yn.oblerex.R;
import com.yn.oblerex.bean.Fans;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.MyViewHolder> {
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_FOOT = 1;

    private Context mContext;
    /**
     * May be null; a tap on the failure panel is then ignored.
     */
    private OnViewAction mAction;
    private List<Fans> mList;

    /**
     * A single footer view shared by every footer holder; its loading and failure panels are
     * switched directly.
     */
    private View mFootView;
    private View mFootLoading;
    private View mFootFail;

    public FansAdapter(Context context, OnViewAction action) {
        mContext = context;
        mAction = action;
        mList = new ArrayList<>();
        addFootView();
    }

    public void addList(List<Fans> list) {
        mList.addAll(list);
    }

    public List<Fans> getList() {
        return mList;
    }

    private void addFootView() {
        mFootView = LayoutInflater.from(mContext).inflate(R.layout.footer_rl_load, null);
        mFootLoading = mFootView.findViewById(R.id.loading);
        mFootFail = mFootView.findViewById(R.id.fail);
        // The failure handler is attached once here, because the footer view is never inflated
        // again.
        mFootFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction != null) {
                    mAction.onFailClick();
                }
            }
        });
        hideAllFoot();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer; with an empty list, position 0 is the footer.
        return position == getItemCount() - 1 ? VIEW_TYPE_FOOT : VIEW_TYPE_NORMAL;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                View view = View.inflate(mContext, R.layout.item_fans, null);
                // Inflating with no parent leaves the view without layout params, so full width
                // and wrapped height are set here.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new MyViewHolder(view, viewType);
                break;
            case VIEW_TYPE_FOOT:
                holder = new MyViewHolder(mFootView, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int type = holder.getItemViewType();
        switch (type) {
            case VIEW_TYPE_NORMAL:
                Fans fan = mList.get(position);
                // The avatar value is loaded as given, with no host prefix, and fitted to the
                // view.
                Picasso.with(mContext).load(fan.getAvatar()).placeholder(R.mipmap.md_avatar_default).fit().into(holder.ivAvatar);
                holder.tvName.setText(fan.getName());
                break;
            case VIEW_TYPE_FOOT:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the footer, so the count is never zero.
        int count = 1;
        if (mList != null) {
            count += mList.size();
        }
        return count;
    }

    public void showLoading() {
        hideAllFoot();
        mFootLoading.setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) mFootLoading.findViewById(R.id.iv_loading_more);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        animation.setRepeatCount(Animation.INFINITE);
        // Repeats indefinitely; each call loads and starts a fresh animation.
        iv.startAnimation(animation);
    }

    public View showFail() {
        hideAllFoot();
        mFootFail.setVisibility(View.VISIBLE);
        // Returns the failure panel, which already forwards taps to onFailClick.
        return mFootFail;
    }

    public void hideAllFoot() {
        mFootLoading.setVisibility(View.GONE);
        mFootFail.setVisibility(View.GONE);
    }

    protected static class MyViewHolder extends RecyclerView.ViewHolder {
        protected ImageView ivAvatar;
        protected TextView tvName;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            // Footer holders leave both fields null; binding does nothing for the footer type.
            switch (viewType) {
                case VIEW_TYPE_NORMAL:
                    ivAvatar = (ImageView) itemView.findViewById(R.id.civ_avatar);
                    tvName = (TextView) itemView.findViewById(R.id.tv_name);
                    break;
            }
        }
    }

    public interface OnViewAction {
        void onFailClick();
    }
}
