/*
 * Serializable holder with public fields; toString prints all four, quoting name and avatar, which
 * print as 'null' when unset.
 */
package com.yn.oblerex.data.bean;

import java.io.Serializable;

public class Stylist implements Serializable {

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
