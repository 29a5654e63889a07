/*
 * Extends an outfit with pictures, recommendations, tips and tags. Equality is still decided by
 * collocationId from the parent.
 */
package com.yn.oblerex.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CollocationDetails extends Collocation {
    @SerializedName("collocation_pics")
    private List<String> collocationPics;
    public List<Collocation> recommend;
    public String tips;
    public ArrayList<Tag> tags;


    /**
     * Builds a new list on each call that encodes spaces. For example, "a b.jpg" becomes
     * "a%20b.jpg". The stored list stays untouched. Returns null when there are no pictures, and a
     * null element throws.
     */
    public ArrayList<String> getCollocationPics() {
        if (collocationPics != null) {
            ArrayList<String> latestCollocationPics = new ArrayList<>();
            for (String s : collocationPics) {
                latestCollocationPics.add(s.replace(" ", "%20"));
            }
            return latestCollocationPics;
        } else {
            return null;
        }
    }
}
