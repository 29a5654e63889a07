/*
 * A com.yn.oblerex.data.bean.Stylist that also carries a list of SingleDetails.Collo entries.
 */
package com.yn.oblerex.bean;

import com.yn.oblerex.data.bean.SingleDetails;
import com.yn.oblerex.data.bean.Stylist;

import java.util.List;

public class FocusStylist extends Stylist {

    private List<SingleDetails.Collo> collocations;

    public List<SingleDetails.Collo> getCollocations() {
        return collocations;
    }

    public void setCollocations(List<SingleDetails.Collo> collocations) {
        this.collocations = collocations;
    }

    /**
     * Copies id, level, avatar and name into a new plain Stylist and leaves out the collocations
     * list.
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
