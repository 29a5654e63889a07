package com.yn.oblerex;

/**
 * What a presenter may ask of its screen.
 */
public interface BaseView {
    void showLoading();

    void hideLoading();

    void showToast(String msg);

    void showBugToast();
}
