/*
 * Declares two no-argument methods, subscribe and unsubscribe, for presenter classes to implement.
 */
package com.yn.oblerex;

public interface BasePresenter {
    void subscribe();

    void unsubscribe();
}
