package com.alibaba.apmplus.agent.android;

/**
 * Levels of the agent's logger; a larger value lets more messages through.
 */
public enum LogLevel {
    ERROR(1),
    WWARNING(2),
    INFO(3),
    VERBOSE(4),
    DEBUG(5);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
