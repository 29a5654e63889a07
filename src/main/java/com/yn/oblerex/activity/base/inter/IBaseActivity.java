package com.yn.oblerex.activity.base.inter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * @Description: 创建Activity的方法规范
 */
public interface IBaseActivity {

    /**
     * 绑定布局
     *
     * @return 布局layout的id
     */
    int bindLayout();

    /**
     * 绑定布局
     *
     * @return 布局layoutview
     */
    View bindView();

    /**
     * 初始化部分参数
     */
    void initParams(Bundle params);

    /**
     * 初始化view
     */
    void initView();

    /**
     * 业务操作
     */
    void doBusiness(Context mContext);

    /**
     * Hook for the activity's resume step; every implementer must define it, as the interface
     * gives no default body.
     */
    void resume();

    /**
     * Counterpart teardown hook, likewise required of every implementer.
     */
    void destroy();
}
