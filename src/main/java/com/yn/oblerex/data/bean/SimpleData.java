/*
 * Pairs an int code with a message; the code's accessors are named getRespCode and setRespCode,
 * not getCode.
 */
package com.yn.oblerex.data.bean;

public class SimpleData {
    int code;
    String message;

    public String getMessage() {
        return message;
    }

    public int getRespCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRespCode(int code) {
        this.code = code;
    }

}
