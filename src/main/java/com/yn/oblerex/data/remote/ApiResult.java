package com.yn.oblerex.data.remote;

import com.yn.oblerex.data.bean.CommonData;

/**
 * One answer as the client saw it: code 0 means a body was read and parsed into data, 1 no
 * network, 2 an I/O failure (data is null then).
 */
public class ApiResult<T> {
    private int code;
    private CommonData<T> data;

    public ApiResult(int code, CommonData<T> data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public CommonData<T> getData() {
        return data;
    }

    /**
     * The envelope's data, or null when there is no envelope.
     */
    public T getPayload() {
        return data != null ? data.getData() : null;
    }

    /**
     * The envelope's code, or -1 when there is no envelope.
     */
    public int getRespCodeOrDefault() {
        return data != null ? data.getRespCode() : -1;
    }
}
