/*
 * Describes one item with its name, price, main picture, an id and a collected flag, plus lists of
 * further pictures, illustration strings and Collo entries. Each getter returns the stored
 * reference itself, so a caller that changes a returned list changes the list held here; fields
 * never set stay null, and collected stays 0.
 */
package com.yn.oblerex.data.bean;

import java.util.List;

public class SingleDetails {

    private String item_name;
    /**
     * The price is text; formatting or arithmetic is left to the caller.
     */
    private String item_price;
    private String item_tbid;
    private String item_pic;
    private String id;
    /**
     * An int rather than a boolean; this class gives no meaning to particular values.
     */
    private int collected;
    /**
     * Kept apart from item_pic; nothing here keeps the two consistent.
     */
    private List<String> item_pics;
    private List<Collo> collocations;
    private List<String> item_illustration;

    public int getCollected() {
        return collected;
    }

    public List<Collo> getCollocations() {
        return collocations;
    }

    public String getId() {
        return id;
    }

    public List<String> getItem_illustration() {
        return item_illustration;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_pic() {
        return item_pic;
    }

    public List<String> getItem_pics() {
        return item_pics;
    }

    public String getItem_price() {
        return item_price;
    }

    public String getItem_tbid() {
        return item_tbid;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public void setCollocations(List<Collo> collocations) {
        this.collocations = collocations;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItem_illustration(List<String> item_illustration) {
        this.item_illustration = item_illustration;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setItem_pic(String item_pic) {
        this.item_pic = item_pic;
    }

    public void setItem_pics(List<String> item_pics) {
        this.item_pics = item_pics;
    }

    public void setItem_price(String item_price) {
        this.item_price = item_price;
    }

    public void setItem_tbid(String item_tbid) {
        this.item_tbid = item_tbid;
    }

    /**
     * Static nested, so it can be built without a SingleDetails instance; id defaults to 0 and
     * both strings to null.
     */
    public static class Collo {
        private int id;
        /**
         * 部分
         */
        private String surface;
        /**
         * 用途
         */
        private String collocation_type;

        public String getCollocation_type() {
            return collocation_type;
        }

        public int getId() {
            return id;
        }

        public String getSurface() {
            return surface;
        }

        public void setCollocation_type(String collocation_type) {
            this.collocation_type = collocation_type;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSurface(String surface) {
            this.surface = surface;
        }

    }

}
