/*
 * Holds one collocation's data as public fields, including its pictures, items, tags and stylist.
 * It is Serializable. Its identity for equals and hashCode rests only on collocation_id, so two
 * copies with different counts or pictures compare equal.
 */
package com.yn.oblerex.bean;

import java.io.Serializable;
import java.util.List;

public class Collocation implements Serializable{

    public String collocation_id;
    public String recommend_uid;
    public String collocation_description;
    public String collocation_surface;
    public String item_tbids;
    public int praise;
    public String brokerage;
    public String upload_time;
    public String state;
    public float price;

    public List<String> collocation_pics;

    public List<Item> items;

    public String checked;
    public int can_praise;

    public List<Tag> tags;

    public int hehe;
    public int view;
    public boolean is_ready_delete;
    public Stylist stylist;

    /**
     * Lists the scalar fields and the items only. Pictures, tags, stylist, view, can_praise and
     * is_ready_delete are left out.
     */
    @Override
    public String toString() {
        return "Collocation{" +
                "collocation_id='" + collocation_id + '\'' +
                ", recommend_uid='" + recommend_uid + '\'' +
                ", collocation_description='" + collocation_description + '\'' +
                ", collocation_surface='" + collocation_surface + '\'' +
                ", item_tbids='" + item_tbids + '\'' +
                ", praise='" + praise + '\'' +
                ", hehe='" + hehe + '\'' +
                ", brokerage='" + brokerage + '\'' +
                ", upload_time='" + upload_time + '\'' +
                ", state='" + state + '\'' +
                ", checked='" + checked + '\'' +
                ", price=" + price +
                ", items=" + items +
                '}';
    }

    /**
     * Compares collocation_id only. RecommandItem.equals relies on this, and so do hash-based
     * collections, together with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        Collocation that = (Collocation) o;

        return collocation_id.equals(that.collocation_id);
    }

    @Override
    public int hashCode() {
        return collocation_id.hashCode();
    }
}
