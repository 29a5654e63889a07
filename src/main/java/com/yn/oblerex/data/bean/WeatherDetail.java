/*
 * Extends WeatherInfo with clothes and feeling texts, an hourly list and one CollocationDetails
 * object, each behind a getter and setter.
 */
package com.yn.oblerex.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeatherDetail extends WeatherInfo {
    private String clothes;
    private String feeling;
    /**
     * Gson binds this list to the JSON name hour_list; the other fields use their Java names.
     */
    @SerializedName("hour_list")
    private List<HourWeather> hourList;
    private CollocationDetails collocation;

    /**
     * Every added field starts null.
     */
    public WeatherDetail() {
    }

    public String getClothes() {
        return clothes;
    }

    public void setClothes(String clothes) {
        this.clothes = clothes;
    }

    public String getFeeling() {
        return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public List<HourWeather> getHourList() {
        return hourList;
    }

    public void setHourList(List<HourWeather> hourList) {
        this.hourList = hourList;
    }

    public CollocationDetails getCollocation() {
        return collocation;
    }

    public void setCollocation(CollocationDetails collocation) {
        this.collocation = collocation;
    }
}
