package com.yn.oblerex.data.bean;

/**
 * The envelope of every answer: {"code": int, "message": String, "data": ...}.
 */
public class CommonData<T> {
    private int code;
    private String message;
    private T data;

    public int getRespCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
