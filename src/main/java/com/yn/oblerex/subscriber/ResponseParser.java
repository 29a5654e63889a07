package com.yn.oblerex.subscriber;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyNetReq;

import rx.Observable;
import rx.functions.Func1;

/**
 * Turns a raw answer into an ApiResult: a client error code passes on with no data, a read body
 * is parsed into the envelope. A body that is no envelope ends the stream with onError.
 */
public class ResponseParser<T> implements Observable.Transformer<MyNetReq.Response, ApiResult<T>> {

    private final TypeToken<CommonData<T>> typeToken;

    public ResponseParser(TypeToken<CommonData<T>> typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public Observable<ApiResult<T>> call(Observable<MyNetReq.Response> observable) {
        return observable.map(new Func1<MyNetReq.Response, ApiResult<T>>() {
            @Override
            public ApiResult<T> call(MyNetReq.Response response) {
                if (response.errCode != 0) {
                    return new ApiResult<T>(response.errCode, null);
                }
                CommonData<T> data = new Gson().fromJson(response.result, typeToken.getType());
                return new ApiResult<T>(0, data);
            }
        });
    }
}
