/*
 * Callback with two outcomes of a follow action: it succeeded, carrying a float value, or it had
 * already been done.
 */
package com.yn.oblerex.net.inter;

public interface OnFollowEvent {
    void onFollowSucceed(float payee);
    void onAlreadyFollowed();
}
