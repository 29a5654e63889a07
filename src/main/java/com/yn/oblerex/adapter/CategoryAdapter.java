/*
 * Shows category labels in a RecyclerView, one TextView row per SingleCategory, and keeps each
 * category's selection flag in step with clicks. A row click runs selectCategory for that row,
 * which rewrites every flag and redraws the list, then passes the position to the
 * OnCategoryCheckListener. On bind, each label's enabled state copies its category's isSelected
 * value, so the flags alone decide how rows look.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yn.oblerex.R;
import com.yn.oblerex.data.bean.SingleCategory;
import com.yn.oblerex.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    public interface OnCategoryCheckListener {
        void onCheck(int position);
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        private TextView label;


        public CategoryHolder(View itemView) {
            super(itemView);
            // The inflated row root is itself the TextView, so it is cast directly rather than
            // found by id.
            this.label = (TextView) itemView;
            // Fixes each row at full width and 28dp high, converted to pixels for the current
            // display.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    MediaUtils.dpToPx(context, 28)));
        }
    }
    private List<SingleCategory> categories;
    private OnCategoryCheckListener listener;
    private Context context;

    public CategoryAdapter(Context context, OnCategoryCheckListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        categories = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindCategory((CategoryHolder) holder, position);
    }


    /**
     * The click listener keeps the position from bind time, so selectCategory and onCheck receive
     * the position the row had when it was last bound.
     */
    public void bindCategory(CategoryHolder holder, final int position) {
        SingleCategory category = categories.get(position);
        holder.label.setEnabled(category.isSelected());
        holder.label.setText(category.getName());
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(position);
                if (listener != null) {
                    listener.onCheck(position);
                }
            }
        });
    }

    public void addCategories(List<SingleCategory> categories) {
        for (SingleCategory category : categories) {
            this.categories.add(category);
        }
    }

    public CategoryHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_category_second, null);
        return new CategoryHolder(view);
    }

    public SingleCategory getCategory(int position) {
        return categories.get(position);
    }

    public void selectCategory(int position) {
        if (position >= 0 && position < categories.size()) {
            for (int i = 0 ; i < categories.size() ; i++) {
                SingleCategory category = categories.get(i);
                // Sets the flag false for the clicked index and true for all others; with three
                // categories and position 1 the flags become true, false, true, so only the
                // clicked label is disabled after the redraw.
                category.setSelected(i != position);
            }
        }
        // Also runs when the position is out of range; no flag changes then and the list is simply
        // rebound.
        notifyDataSetChanged();
    }
}
