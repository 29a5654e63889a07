package com.yn.oblerex.activity.base.inter;

/**
 * Callback of an asynchronous request. errorCode 0 means data is set.
 */
public interface IResult<T> {
    void onResult(int errorCode, T data);
}
