/*
 * Holds one prepayment record as parsed by Gson: an order id, a title, item and delivery details,
 * a price string and a nested WxPrepayConfig, each behind a getter and setter with no validation.
 */
package com.yn.oblerex.data.bean;

import com.google.gson.annotations.SerializedName;

public class WxPrepayInfo {

    /**
     * Maps the JSON name order_id onto orderId; without it Gson would look for orderId and leave
     * the field null.
     */
    @SerializedName("order_id") private String orderId;
    private String title;
    private String surface;
    private String name;
    private String cellphone;
    private String address;
    private String province;
    private String city;
    private String area;
    /**
     * The price stays text; any amount arithmetic needs parsing first.
     */
    private String price;
    /**
     * The annotation repeats the field's own name, so mapping is unchanged now, but renaming the
     * Java field keeps the JSON name itemTbid.
     */
    @SerializedName("itemTbid") private String itemTbid;
    /**
     * Stays null when the JSON has no config member.
     */
    private WxPrepayConfig config;

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getCity() {
        return city;
    }

    public WxPrepayConfig getConfig() {
        return config;
    }

    public String getItemTbid() {
        return itemTbid;
    }

    public String getName() {
        return name;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getProvince() {
        return province;
    }

    public String getSurface() {
        return surface;
    }

    public String getTitle() {
        return title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConfig(WxPrepayConfig config) {
        this.config = config;
    }

    public void setItemTbid(String itemTbid) {
        this.itemTbid = itemTbid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
