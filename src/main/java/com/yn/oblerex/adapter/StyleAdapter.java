/*
 * Binds a list of Style entries to rows of a picture and a checkbox, where tapping either one
 * flips that style's selection. The checkbox listener writes back into the Style objects.
 * getStyles therefore returns the entries with the user's choices as selected 1 or 0, and with
 * revised set once a checkbox has changed.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yn.oblerex.R;
import com.yn.oblerex.data.bean.Style;

import java.util.ArrayList;
import java.util.List;

public class StyleAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Style> styles;

    public StyleAdapter(Context context) {
        this.context = context;
        this.styles = new ArrayList<>();
    }

    // item count
    @Override
    public int getItemCount() {
        return styles.size();
    }

    // creates the view holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStyleHolder(parent, viewType);
    }

    // binds the view holder
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createStyleHolder.
        bindStyle((ViewHolder) holder, position);
    }

    public void bindStyle(final ViewHolder holder, int position) {
        final Style style = styles.get(position);

        // SIZE_ORIGINAL loads the image at its full size instead of the view's size.
        Glide.with(context)
                .load(styles.get(position).pic_url)
                .placeholder(R.mipmap.md_avatar_default)
                .override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
                .into(holder.picture);

        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.toggle();
            }
        });

        // 监听checkBox，改变style数据
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                style.revised = true;
                style.selected = holder.checkBox.isChecked() ? 1 : 0;
            }
        });

        // The new listener is attached before setChecked, so when a recycled holder restores its
        // state it updates this row's style and not the one it showed before.
        holder.checkBox.setChecked(style.selected > 0);
    }

    public void addStyle(Style style) {
        // Does not notify the adapter; callers must signal the change for new rows to appear.
        styles.add(style);
    }


    public ViewHolder createStyleHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_choose_style, null);
        return new ViewHolder(contentView);
    }

    public List<Style> getStyles() {
        // Returns the live list that the checkbox listeners modify.
        return styles;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView picture;
        protected CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.iv);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
        }
    }
}
