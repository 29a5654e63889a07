/*
 * Holds a style's id, picture URL, selected value and revised flag.
 */
package com.yn.oblerex.bean;

public class Style {

    public int id;
    public String pic_url;

    public int selected;
    public boolean revised;
}
