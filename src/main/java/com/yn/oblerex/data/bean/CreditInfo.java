/*
 * Holds credit, level and change values as public fields, with no logic.
 */
package com.yn.oblerex.data.bean;

public class CreditInfo {

    public float credit;
    public int level;
    public float changed;

}
