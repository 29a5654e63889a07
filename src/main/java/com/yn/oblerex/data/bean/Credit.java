/*
 * Holds one credit record as public fields, with no logic or checks.
 */
package com.yn.oblerex.data.bean;

public class Credit {

    public int id;
    public String type;
    public int state;
    public float credit;
    public String description;
    public String img;
    public String date;

}
