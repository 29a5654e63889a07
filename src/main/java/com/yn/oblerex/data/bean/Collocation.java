/*
 * Holds one outfit read from JSON and can be passed with Java serialization. Identity rests only
 * on collocationId. equals and hashCode both go through it, so it must be non-null before either
 * is called, or a NullPointerException follows.
 */
package com.yn.oblerex.data.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Collocation implements Serializable {
    @SerializedName("collocation_id")
    public String collocationId;
    @SerializedName("collocation_type")
    public String collocationType;
    public int collected;
    @SerializedName("is_collected")
    public int isCollected;
    public String state;
    public int view;
    @SerializedName("recommend_uid")
    public String recommendUid;
    @SerializedName("collocation_description")
    public String collocationDescription;
    @SerializedName("collocation_surface")
    public String collocationSurface;
    /**
     * Java serialization of this object also covers these lists, so their runtime classes and
     * elements must be serializable. Item implements Serializable.
     */
    public List<String> labels;
    public ArrayList<Item> items;
    public float price;
    public int praise;
    public boolean isReadyDelete;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        Collocation collocation = (Collocation) o;

        // Ignores every other field: two outfits with the same id but different prices are equal.
        return collocationId.equals(collocation.collocationId);
    }

    @Override
    public int hashCode() {
        return collocationId.hashCode();
    }
}
