/*
 * Extends Token with one int, shared, which stays 0 until set.
 */
package com.yn.oblerex.data.bean;

public class ShareToken extends Token{
    private int shared;

    public int getShared() {
        return shared;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }


}
