/*
 * Adds a generic info list to BaseUser; isInfoCompleted requires a non-empty list and
 * getIsComplete() above 0.
 */
package com.yn.oblerex.data.bean;

import java.util.List;

public class User<T> extends BaseUser {
    public List<T> info;

    public boolean hasInfo() {
        return info != null && info.size() > 0;
    }

    public boolean isInfoCompleted() {
        return hasInfo() && getIsComplete() > 0;
    }

    public float changed;
}
