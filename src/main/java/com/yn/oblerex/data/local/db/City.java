package com.yn.oblerex.data.local.db;

/**
 * Entity of table CITY (CityDao); also read by Gson from the city list: {id, city, province}.
 */
public class City {
    private long id;
    private String city;
    private String province;

    public City() {
    }

    public City(long id, String city, String province) {
        this.id = id;
        this.city = city;
        this.province = province;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
