/*
 * Builds a credit history list in which records are grouped under month header rows, on top of
 * LoadMoreAdapter, which supplies the footer and content counting. addCredits turns each Credit
 * into a record row and, through addDate, inserts a month header whenever a record's year or month
 * differs from the last header, so records must arrive grouped by month. getItemViewType maps
 * content rows to types 1 (month) and 2 (record), createFooterHolder and bindFooter fill them, and
 * initViews resets the rows and the header tracking before a fresh load.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yn.oblerex.R;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.Credit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CreditRecordAdapter extends LoadMoreAdapter {

    /**
     * View type ids for content rows; createFooterHolder and bindFooter switch on the same literal
     * values 1 and 2.
     */
    private final int viewTypeMonth = 1;
    private final int viewTypeRecord = 2;
    private enum RowType{
        Record,Month
    }
    private class CreditItem{
        RowType type;
        Credit credit;
        Calendar date;
    }

    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11.
     */
    private String[] months = new String[]{
            "一月", "二月", "三月", "四月", "五月", "六月", "七月","八月", "九月", "十月", "十一月","十二月"
    };
    /**
     * Year and month of the last header added; the starting values match no real date, so the
     * first record always gets a header.
     */
    private int lastMonth = -1;
    private int lastYear = 0;

    private List<CreditItem> items;

    public CreditRecordAdapter(Context context){
        super(context);
        items = new ArrayList<>();
    }

    private class MonthViewHolder extends LoadMoreAdapter.FooterViewHolder{

        private TextView monthText;

        MonthViewHolder(View view) {
            super(view);
            monthText = (TextView)view.findViewById(R.id.tv_month);
        }
    }

    private class RecordViewHolder extends LoadMoreAdapter.FooterViewHolder{

        private ImageView avatar;
        private TextView scoreText;
        private TextView descriptionText;
        private TextView stateText;
        private TextView dateText;

        RecordViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.civ);
            scoreText = (TextView) view.findViewById(R.id.tv_score);
            descriptionText = (TextView) view.findViewById(R.id.tv_description);
            stateText = (TextView) view.findViewById(R.id.tv_state);
            dateText = (TextView) view.findViewById(R.id.tv_date);
        }
    }

    private void bindMonth(MonthViewHolder holder, int position){
        CreditItem item = items.get(position);
        // Headers in the current year show only the month name; older ones show year-month-day
        // with the month shifted back to 1-based, using the day of the first record in that month.
        if (Calendar.getInstance().get(Calendar.YEAR) == item.date.get(Calendar.YEAR)) {
            holder.monthText.setText(months[item.date.get(Calendar.MONTH)]);
        } else {
            holder.monthText.setText(String.format(Locale.CHINESE,"%d-%d-%d",
                    item.date.get(Calendar.YEAR),
                    item.date.get(Calendar.MONTH)+1,
                    item.date.get(Calendar.DAY_OF_MONTH)));
        }
    }

    private void bindRecord(final RecordViewHolder holder, int position){
        CreditItem item = items.get(position);

        // Relative avatar paths get the AppConfig host prefixed; values starting with "http" are
        // used as they are.
        String avatarUrl = item.credit.img.startsWith("http")
                ? item.credit.img
                :AppConfig.host("https://img2.cdn.example/") + item.credit.img;
        Glide.with(context)
                .load(avatarUrl)
                .placeholder(R.mipmap.md_avatar_default)
                .into(holder.avatar);

        // exchange and withdraw spend credits and show a minus sign, every other type shows a
        // plus; the int cast drops any fraction, e.g. 12.7 becomes 12.
        if (item.credit.type.equals("exchange") || item.credit.type.equals("withdraw"))
            holder.scoreText.setText("-" + (int)(item.credit.credit));
        else
            holder.scoreText.setText("+" + (int)(item.credit.credit));

        holder.descriptionText.setText(item.credit.description);

        // Maps states -1, 0 and 1 to their status texts.
        switch (item.credit.state){
            case -1:
                holder.stateText.setText("已失效");
                break;
            case 0:
                holder.stateText.setText("待结算");
                break;
            case 1:
                holder.stateText.setText("已结算");
                break;
        }

        holder.dateText.setText(item.credit.date);
    }

    private void addDate(String rawDate){
        CreditItem dateItem = new CreditItem();
        dateItem.type = RowType.Month;

        // Expects dot-separated year.month.day; Calendar months are 0-based, so month 3 in the
        // string is stored as 2.
        String[] st = rawDate.split("\\.");
        int year = Integer.valueOf(st[0]);
        int month = Integer.valueOf(st[1])-1;
        int day = Integer.valueOf(st[2]);

        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,day);
        dateItem.date = calendar;
        // A header is added only when year or month changes from the previous header, e.g. records
        // in months 5, 5, 4 give header, record, record, header, record.
        if (lastMonth != month || lastYear != year) {
            items.add(dateItem);
            lastMonth = month;
            lastYear = year;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // 101 from the base class marks a content row; any other value, such as the footer's,
        // passes through unchanged.
        if (type == 101){
            switch (items.get(position).type){
                case Record:
                    type = viewTypeRecord;
                    break;
                case Month:
                    type = viewTypeMonth;
                    break;
                default:
                    type = viewTypeRecord;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFooterHolder(parent, viewType);
    }

    @Override
    public void bindFooter(FooterViewHolder holder, int position) {
        super.bindFooter(holder, position);
        switch (holder.getItemViewType()){
            case 1:
                bindMonth((MonthViewHolder) holder, position);
                break;
            case 2:
                bindRecord((RecordViewHolder) holder, position);
                break;
        }
    }

    public void addCredits(List<Credit> items) {
        for (Credit credit : items) {
            // The header, if one is needed, is added before the record so it sits above it.
            addDate(credit.date);

            CreditItem item = new CreditItem();
            item.type = RowType.Record;
            item.credit = credit;
            this.items.add(item);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public FooterViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        // The base class handles its own view types first; only when it returns null are month and
        // record rows inflated.
        FooterViewHolder holder = super.createFooterHolder(parent, viewType);
        if (holder == null) {
            View view;
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.item_credit_month, parent, false);
                    holder = new MonthViewHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(context).inflate(R.layout.item_credit_record, parent, false);
                    holder = new RecordViewHolder(view);
                    break;
            }
        }
        return holder;
    }

    @Override
    public int getContentCount() {
        return items.size();
    }

    /**
     * Needed before reloading from the start, otherwise the first new record could match the old
     * last month and get no header.
     */
    public void initViews() {
        items.clear();
        lastMonth = -1;
        lastYear = 0;
    }
}
