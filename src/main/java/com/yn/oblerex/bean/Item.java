/*
 * Holds one item of a collocation as public fields. Every value, including price and inventory, is
 * kept as a String, and collocation_id links the item to its Collocation. toString gives a
 * readable dump of all fields.
 */
package com.yn.oblerex.bean;

public class Item {

    public String id;
    public String item_tbid;
    public String collocation_id;
    public String item_name;
    public String item_price;
    public String item_pic;
    public String item_size;
    public String item_color;
    public String item_inventory;
    public String item_shop;
    public String item_url;
    public String item_state;

    public String brokerage;
    public String upload_time;

    @Override
    public String toString() {
        // The id field is printed under the label item_id, so log lines show item_id even though
        // the field is named id.
        return "Item{" +
                "item_id='" + id + '\'' +
                ", item_tbid='" + item_tbid + '\'' +
                ", collocation_id='" + collocation_id + '\'' +
                ", item_name='" + item_name + '\'' +
                ", item_price='" + item_price + '\'' +
                ", item_pic='" + item_pic + '\'' +
                ", item_size='" + item_size + '\'' +
                ", item_color='" + item_color + '\'' +
                ", item_inventory='" + item_inventory + '\'' +
                ", item_shop='" + item_shop + '\'' +
                ", item_url='" + item_url + '\'' +
                ", item_state='" + item_state + '\'' +
                ", brokerage='" + brokerage + '\'' +
                ", upload_time='" + upload_time + '\'' +
                '}';
    }
}
