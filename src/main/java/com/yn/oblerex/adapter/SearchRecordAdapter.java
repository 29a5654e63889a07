/*
 * Lists search record strings as clickable rows and hands the clicked string to an
 * OnRecordClickListener. The records list stays null until setRecords is called, and getItemCount
 * reports zero in that state; setRecords keeps the caller's list and redraws every row.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yn.oblerex.R;

import java.util.List;

public class SearchRecordAdapter extends RecyclerView.Adapter{

    private Context context;

    private List<String> records;

    private OnRecordClickListener listener;


    public SearchRecordAdapter(Context context, OnRecordClickListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Treating null as empty lets the list be shown before any records arrive.
        return records == null ? 0 : records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecord((RecordHolder) holder, position);
    }

    public void bindRecord(RecordHolder holder, int position) {
        final String record = records.get(position);
        holder.label.setText(record);

        // The record string is captured at bind time, so a click reports the text the row shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(record);
                }
            }
        });
    }

    public void setRecords(List<String> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public RecordHolder createRecordHolder(ViewGroup parent, int viewType) {
        View record = View.inflate(context, R.layout.item_search_record, null);
        // The inflated row has no parent, so full width and content height are set here.
        record.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecordHolder(record);
    }

    public interface OnRecordClickListener {
        void onClick(String record);
    }

    public class RecordHolder extends RecyclerView.ViewHolder {
        protected TextView label;

        public RecordHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv);
        }
    }
}
