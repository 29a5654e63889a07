package com.yn.oblerex.subscriber;

import com.yn.oblerex.BaseView;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.remote.ApiResult;

import rx.Observable;
import rx.functions.Func1;

/**
 * Drops the answers that never reached the server or came back unread (client code not 0), and
 * hands on the envelope of the rest. For a dropped answer the view shows the client error when
 * showError is set and hides its loading when hideLoading is set. Runs where the view may be
 * touched, so it belongs after observeOn(main).
 */
public class ResultTransformer<T> implements Observable.Transformer<ApiResult<T>, CommonData<T>> {

    private final BaseView view;
    private final boolean showError;
    private final boolean hideLoading;

    public ResultTransformer(BaseView view, boolean showError, boolean hideLoading) {
        this.view = view;
        this.showError = showError;
        this.hideLoading = hideLoading;
    }

    @Override
    public Observable<CommonData<T>> call(Observable<ApiResult<T>> observable) {
        return observable.filter(new Func1<ApiResult<T>, Boolean>() {
            @Override
            public Boolean call(ApiResult<T> result) {
                if (result.getCode() != 0) {
                    if (showError) {
                        view.showToast(AppUtils.getErrorMessage(result.getCode()));
                    }
                    if (hideLoading) {
                        view.hideLoading();
                    }
                }
                return result.getCode() == 0;
            }
        }).map(new Func1<ApiResult<T>, CommonData<T>>() {
            @Override
            public CommonData<T> call(ApiResult<T> result) {
                return result.getData();
            }
        });
    }
}
