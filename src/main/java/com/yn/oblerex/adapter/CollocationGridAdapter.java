/*
 * Displays collocations in a grid with a trailing footer row, in either a normal mode or a delete
 * mode. In normal mode, taps and long presses are passed to an OnItemAction. enterDeleteMode
 * preselects one collocation by id and makes each tap flip that collocation's checkbox, and
 * getReadyDeleteList returns the current selection. addList and removeByColloId change the data
 * without notifying, so the host must notify after them. The footer is one shared view whose
 * loading and failure panels are switched directly.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yn.oblerex.R;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Collocation grid with a footer row and a delete mode. In delete mode a tap toggles the item's
 * isReadyDelete flag instead of opening it.
 */
public class CollocationGridAdapter extends RecyclerView.Adapter<CollocationGridAdapter.MyViewHolder> {
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_FOOT = 1;

    /**
     * Created empty in the constructor and never reassigned; getList exposes this same list.
     */
    private List<Collocation> lst;
    private Context mContext;
    /**
     * Read at bind time and by both listeners. enterDeleteMode and exitDeleteMode notify after
     * changing it, so the checkboxes follow.
     */
    private boolean bDeleteMode;
    private View footView;
    private View footLoading;
    private View footFail;

    /**
     * May be null; each callback is skipped when it is.
     */
    private OnItemAction onItemAction;

    public CollocationGridAdapter(Context context, OnItemAction action) {
        mContext = context;
        onItemAction = action;
        lst = new ArrayList<>();
        addFootView();
    }

    private void addFootView() {
        footView = LayoutInflater.from(mContext).inflate(R.layout.footer_rl_load, null);
        footLoading = footView.findViewById(R.id.loading);
        footFail = footView.findViewById(R.id.fail);
        hideAllFoot();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                View view = View.inflate(mContext, R.layout.item_collocation, null);
                holder = new MyViewHolder(view, viewType);
                break;
            case VIEW_TYPE_FOOT:
                holder = new MyViewHolder(footView, viewType);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. With 5 collocations, positions 0 to 4 index lst and
        // position 5 is the footer.
        return position == getItemCount() - 1 ? VIEW_TYPE_FOOT : VIEW_TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        int type = holder.getItemViewType();
        switch (type) {
            case VIEW_TYPE_NORMAL:
                Collocation collocation = lst.get(position);
                String imgUrl;
                if (collocation.collocationSurface.startsWith("http")) {
                    imgUrl = collocation.collocationSurface;
                } else {
                    // A relative surface path is appended to the prefix that AppConfig.host
                    // returns for the fixed image host.
                    imgUrl = AppConfig.host("http://images.example/") + collocation.collocationSurface;
                }
                Picasso.with(mContext).load(imgUrl).placeholder(R.mipmap.md_placeholder).fit().into(holder.iv);
                float price = 0;
                // When item details exist, the price is their sum with unparseable prices skipped;
                // items of 10 and 5.5 show ¥15.50. Without items, the collocation's own stored
                // price is shown.
                if (collocation.items != null) {
                    for (Item item : collocation.items) {
                        try {
                            price += Float.valueOf(item.itemPrice);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    price = collocation.price;
                }
                holder.tvPrice.setText("¥" + String.format("%.02f", price));
                // The counts are joined to an empty string so setText gets text; an int would be
                // read as a resource id.
                holder.tvView.setText("" + collocation.view);
                holder.tvLike.setText("" + collocation.praise);
                // Both listeners are rebuilt on every bind, so the collocation and holder they
                // capture match this position.
                holder.itemView.setOnClickListener(new OnMyClickListener(collocation, holder));
                holder.itemView.setOnLongClickListener(new OnMyLongClickListener(collocation));

                // The checkbox mirrors isReadyDelete only in delete mode. Outside it the box is
                // hidden, but the flag is kept.
                if (bDeleteMode) {
                    holder.cbDel.setVisibility(View.VISIBLE);
                    holder.cbDel.setChecked(collocation.isReadyDelete);
                } else {
                    holder.cbDel.setVisibility(View.GONE);
                }

                if (collocation.state != null) {
                    // state is a numeric string. 1 hides the tag, while 0, -1 and -2 each show
                    // their own label and background.
                    int state = Integer.valueOf(collocation.state);
                    switch (state) {
                        case 1:
                            holder.tvTag.setVisibility(View.GONE);
                            break;
                        case -1:
                            holder.tvTag.setVisibility(View.VISIBLE);
                            holder.tvTag.setText("审核不通过");
                            holder.tvTag.setBackgroundResource(R.drawable.md_note_caution);
                            break;
                        case 0:
                            holder.tvTag.setVisibility(View.VISIBLE);
                            holder.tvTag.setText("待审核…");
                            holder.tvTag.setBackgroundResource(R.drawable.md_note_hourglass);
                            break;
                        case -2:
                            holder.tvTag.setVisibility(View.VISIBLE);
                            holder.tvTag.setText("链接已失效");
                            holder.tvTag.setBackgroundResource(R.drawable.md_note_disabled);
                            break;
                    }
                } else {
                    holder.tvTag.setVisibility(View.GONE);
                }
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
        int count = 1;
        if (lst != null) {
            count += lst.size();
        }
        return count;
    }

    public void addList(List<Collocation> lstCollocation) {
        for (Collocation collocation : lstCollocation) {
            // Skips collocations already in the list according to Collocation.equals, so loading
            // the same page again adds no duplicate rows; no notify is issued.
            if (!lst.contains(collocation)) {
                lst.add(collocation);
            }
        }
    }

    public List<Collocation> getList() {
        return lst;
    }

    public void enterDeleteMode(String colloId) {
        bDeleteMode = true;
        for (Collocation collo : lst) {
            // Selects only the collocation whose id matches and clears every other flag, so a
            // selection left from an earlier round is dropped.
            collo.isReadyDelete = collo.collocationId.equals(colloId);
        }
        notifyDataSetChanged();
    }

    public void exitDeleteMode() {
        // The isReadyDelete flags are left as they are, so getReadyDeleteList still reports them
        // until the next enterDeleteMode resets them.
        bDeleteMode = false;
        notifyDataSetChanged();
    }

    public void showLoading() {
        hideAllFoot();
        footLoading.setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) footLoading.findViewById(R.id.iv_loading_more);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        animation.setRepeatCount(Animation.INFINITE);
        iv.startAnimation(animation);
    }

    public void removeByColloId(String colloId) {
        for (Collocation collocation : lst) {
            if (collocation.collocationId.equals(colloId)) {
                lst.remove(collocation);
                // Stops at the first match, so the for-each never goes on over the list it just
                // changed; the caller must notify.
                break;
            }
        }
    }

    public View showFail() {
        hideAllFoot();
        footFail.setVisibility(View.VISIBLE);
        return footFail;
    }

    public void showNoMore() {
        hideAllFoot();
    }

    public void hideAllFoot() {
        footLoading.setVisibility(View.GONE);
        footFail.setVisibility(View.GONE);
    }

    public List<Collocation> getReadyDeleteList() {
        // Builds a new list, so changing it leaves the adapter's list as it is, though the
        // collocations in it are the same objects.
        List<Collocation> lstReadyDelete = new ArrayList<>();
        for (Collocation collo : lst) {
            if (collo.isReadyDelete) {
                lstReadyDelete.add(collo);
            }
        }
        return lstReadyDelete;
    }

    private class OnMyClickListener implements View.OnClickListener {
        private Collocation collocation;
        private MyViewHolder holder;

        protected OnMyClickListener(Collocation collocation, MyViewHolder holder) {
            this.collocation = collocation;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (bDeleteMode) {
                // Flips the flag and the captured holder's checkbox together, so both stay in step
                // without a rebind, then reports the new value.
                collocation.isReadyDelete = !collocation.isReadyDelete;
                holder.cbDel.setChecked(collocation.isReadyDelete);

                if (onItemAction != null)
                    onItemAction.onCheckChanged(collocation.isReadyDelete);
            } else {
                if (onItemAction != null)
                    onItemAction.onClick(collocation);
            }
        }
    }

    private class OnMyLongClickListener implements View.OnLongClickListener {
        private Collocation collocation;

        protected OnMyLongClickListener(Collocation collocation) {
            this.collocation = collocation;
        }

        @Override
        public boolean onLongClick(View v) {
            // Long presses are ignored in delete mode. Returning true always consumes the event,
            // so no click follows a long press.
            if (onItemAction != null && !bDeleteMode)
                onItemAction.onLongClick(collocation);
            return true;
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iv;
        protected TextView tvPrice;
        protected TextView tvView;
        protected TextView tvLike;
        protected TextView tvTag;
        protected CheckBox cbDel;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            // Footer holders leave every field null; binding does nothing for the footer type.
            switch (viewType) {
                case VIEW_TYPE_NORMAL:
                    iv = (ImageView) itemView.findViewById(R.id.iv_surface);
                    tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
                    tvView = (TextView) itemView.findViewById(R.id.tv_view);
                    tvLike = (TextView) itemView.findViewById(R.id.tv_like);
                    tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
                    cbDel = (CheckBox) itemView.findViewById(R.id.cb_delete);
                    break;
            }
        }
    }

    public interface OnItemAction {
        /**
         * Receives the new selection state of an item toggled in delete mode.
         */
        void onCheckChanged(boolean bSelect);

        void onClick(Collocation collocation);

        void onLongClick(Collocation collocation);
    }
}
