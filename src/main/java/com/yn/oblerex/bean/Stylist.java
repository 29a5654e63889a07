/*
 * Holds a stylist's id, name, avatar and level. It is Serializable so it can travel inside a
 * Serializable Collocation.
 */
package com.yn.oblerex.bean;

import java.io.Serializable;

public class Stylist implements Serializable{

    public int id;
    public String name;
    public String avatar;
    public int level;

    @Override
    public String toString() {
        return "Stylist{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", level=" + level +
                '}';
    }
}
