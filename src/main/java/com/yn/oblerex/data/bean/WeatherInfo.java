/*
 * Gson model of one day's forecast. Every field is a String, low and high included, so numbers
 * arrive as text and callers must parse them. wind_direction and wind_speed are mapped onto
 * camel-case fields.
 */
package com.yn.oblerex.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One day's weather; code names the md_weather_<code> icon, date is "y-m-d".
 */
public class WeatherInfo {
    private String pic;
    private String text;
    private String low;
    private String high;
    private String description;
    private String code;
    @SerializedName("wind_direction")
    private String windDirection;
    @SerializedName("wind_speed")
    private String windSpeed;
    private String date;

    public String getPic() {
        return pic;
    }

    public String getText() {
        return text;
    }

    public String getLow() {
        return low;
    }

    public String getHigh() {
        return high;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getDate() {
        return date;
    }
}
