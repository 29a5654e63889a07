package com.yn.oblerex.bean;

/**
 * A follower as user/fans lists it: {name, avatar}.
 */
public class Fans {
    private String name;
    private String avatar;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
