/*
 * Turns credit records into a list view, with a month header row before each run of records from
 * the same month and year. addItems flattens the credits into itemList. It adds a header whenever
 * a record's month and year differ from lastMonth and lastYear, which hold those of the latest
 * header. Records must therefore arrive grouped by month to get one header per month, and clear
 * resets both fields. getView inflates the layout for each row's type and fills it from the Credit
 * or from the header's Calendar.
 */
package com.yn.oblerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yn.oblerex.R;
import com.yn.oblerex.bean.Credit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreditDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<Item> itemList = new ArrayList<>();
    /**
     * -1 matches no month, so the first record after construction or clear always gets a header.
     */
    private int lastMonth = -1;
    private int lastYear = 0;

    private enum Type {Record, Month}

    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11.
     */
    private String[] monthsThisYear = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};

    private class Item {
        Credit credit;
        Calendar calendar;
        Type type;
    }

    public CreditDetailsAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<Credit> creditList) {
        for (Credit credit : creditList) {
            // Any needed header is added before the record, so it sits directly above it.
            addMonth(credit.date);

            Item item = new Item();
            item.type = Type.Record;
            item.credit = credit;
            itemList.add(item);
        }
    }

    private void addMonth(String date) {
        Item item = new Item();
        item.type = Type.Month;

        // The date is split on dots into year, month and day. The month field counts from 1, so 3
        // becomes Calendar index 2.
        String[] split = date.split("\\.");
        int year = Integer.valueOf(split[0]);
        int month = Integer.valueOf(split[1]) - 1;
        int day = Integer.valueOf(split[2]);

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        item.calendar = calendar;

        // A header is added only when the month or year changes, and its calendar keeps the day of
        // the record that starts the run. A month broken up by another month's records gets a
        // second header.
        if (lastMonth != month || lastYear != year) {
            itemList.add(item);
            lastMonth = month;
            lastYear = year;
        }
    }

    public void clear() {
        itemList.clear();
        lastMonth = -1;
        lastYear = 0;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = itemList.get(position);
        switch (item.type) {
            case Record:
                convertView = View.inflate(context, R.layout.item_credit_record, null);
                initRecordView(convertView, item);
                break;
            case Month:
                convertView = View.inflate(context, R.layout.item_credit_month, null);
                initMonthView(convertView, item);
                break;
            default:
        }
        return convertView;
    }

    private void initRecordView(View view, Item item) {
        ImageView iv = (ImageView) view.findViewById(R.id.civ);
        TextView tvScore = (TextView) view.findViewById(R.id.tv_score);
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
        TextView tvState = (TextView) view.findViewById(R.id.tv_state);
        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);

        String img;
        if (item.credit.img.startsWith("http")) {
            img = item.credit.img;
        } else {
            img = "http://images.example/" + item.credit.img;
        }
        Picasso.with(context).load(img).placeholder(R.mipmap.md_avatar_default).into(iv);
        // The credit value is cast to int, so a fraction is dropped: 2.7 shows +2.
        tvScore.setText("+" + (int) item.credit.credit);
        tvDescription.setText(item.credit.description);
        // States 1, 0 and -1 each get a fixed label; any other value keeps the freshly inflated
        // layout's text.
        switch (item.credit.state) {
            case 1:
                tvState.setText("已结算");
                break;
            case 0:
                tvState.setText("待结算");
                break;
            case -1:
                tvState.setText("已失效");
                break;
        }
        tvDate.setText(item.credit.date);
    }

    private void initMonthView(View view, Item item) {
        TextView tv = (TextView) view.findViewById(R.id.tv_month);
        Calendar c = Calendar.getInstance();
        // A header in the current year shows a month name from monthsThisYear. Any other year
        // shows the numeric year, 1-based month and day of the run's first record, with no zero
        // padding.
        if (c.get(Calendar.YEAR) == item.calendar.get(Calendar.YEAR)) {
            tv.setText(monthsThisYear[item.calendar.get(Calendar.MONTH)]);
        } else {
            tv.setText(String.format("%d-%d-%d",
                    item.calendar.get(Calendar.YEAR),
                    item.calendar.get(Calendar.MONTH) + 1,
                    item.calendar.get(Calendar.DAY_OF_MONTH)));
        }
    }
}
