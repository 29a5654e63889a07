package com.yn.oblerex.bean;

import java.util.List;

public class FocusStylist extends Stylist {

    private List<FocusCollocation> collocations;

    public List<FocusCollocation> getCollocations() {
        return collocations;
    }

    public void setCollocations(List<FocusCollocation> collocations) {
        this.collocations = collocations;
    }

    /**
     * Copies the four base fields into a plain Stylist, without collocations.
     */
    public Stylist stylist() {
        Stylist stylist = new Stylist();
        stylist.id = id;
        stylist.level = level;
        stylist.avatar = avatar;
        stylist.name = name;

        return stylist;
    }
}
