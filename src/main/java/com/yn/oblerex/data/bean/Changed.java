package com.yn.oblerex.data.bean;

/**
 * Data of a collect or uncollect answer.
 */
public class Changed {
    private float changed;
}
