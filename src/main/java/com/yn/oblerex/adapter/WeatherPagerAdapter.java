/*
 * Pages through a list of WeatherDetail, one fragment per entry, titled by weekday counted from
 * today. Position 0 is treated as today both in its title and in the flag passed to its fragment.
 */
package com.yn.oblerex.adapter;

import com.yn.oblerex.activity.weather.WeatherPageFragment;
import com.yn.oblerex.data.bean.WeatherDetail;

import java.util.Calendar;
import java.util.List;

public class WeatherPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private List<WeatherDetail> weathers;

    public WeatherPagerAdapter(android.support.v4.app.FragmentManager fm, List<WeatherDetail> weathers) {
        super(fm);
        this.weathers = weathers;
    }

    // page fragment
    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        WeatherPageFragment fragment = new WeatherPageFragment();
        // The second argument is true only for the first page.
        fragment.setParams(weathers.get(position), position == 0);
        return fragment;
    }

    // page count
    @Override
    public int getCount() {
        return weathers.size();
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        Calendar date = Calendar.getInstance();
        // Titles assume entry n is n days after today; on a Friday, position 2 lands on Sunday,
        // DAY_OF_WEEK 1.
        date.setTimeInMillis(date.getTimeInMillis() + position * 24 * 60 * 60 * 1000);
        int dayInWeek = date.get(Calendar.DAY_OF_WEEK);
        String dayStr = "";
        // Calendar numbers the days from 1 for Sunday to 7 for Saturday, and each number maps to
        // its weekday label.
        switch (dayInWeek) {
            case 1:
                dayStr = "周日";
                break;
            case 2:
                dayStr = "周一";
                break;
            case 3:
                dayStr = "周二";
                break;
            case 4:
                dayStr = "周三";
                break;
            case 5:
                dayStr = "周四";
                break;
            case 6:
                dayStr = "周五";
                break;
            case 7:
                dayStr = "周六";
                break;
        }
        return position == 0 ? "今天" : dayStr;
    }
}
