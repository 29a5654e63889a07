/*
 * Gson model of one hourly forecast entry. @SerializedName maps the snake_case keys weather_code,
 * wind_direction and wind_power onto camel-case fields, while temperature and hour use their own
 * names.
 */
package com.yn.oblerex.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One hour of the day's chart; hour is "14" for 14:00.
 */
public class HourWeather {
    @SerializedName("weather_code")
    private String weatherCode;
    private int temperature;
    @SerializedName("wind_direction")
    private String windDirection;
    @SerializedName("wind_power")
    private String windPower;
    private String hour;

    public String getWeatherCode() {
        return weatherCode;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindPower() {
        return windPower;
    }

    public String getHour() {
        return hour;
    }
}
