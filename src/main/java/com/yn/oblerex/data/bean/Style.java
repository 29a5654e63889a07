/*
 * Public fields only, no accessors; selected is an int, not a boolean.
 */
package com.yn.oblerex.data.bean;

public class Style {

    public int id;
    public String pic_url;
    public boolean revised;
    public int selected;

}
