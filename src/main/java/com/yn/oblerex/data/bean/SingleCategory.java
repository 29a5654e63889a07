/*
 * Category tree node read from JSON. child holds nested categories of the same type, so the tree
 * can have any depth, and a missing child key leaves the list null. Being Serializable, a node is
 * written together with all its children and their selected flags.
 */
package com.yn.oblerex.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An item category {id, name, child:[...]}; selected is kept by the screens only.
 */
public class SingleCategory implements Serializable {
    private int id;
    private String name;
    private List<SingleCategory> child;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SingleCategory> getChild() {
        return child;
    }

    public void setChild(List<SingleCategory> child) {
        this.child = child;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
