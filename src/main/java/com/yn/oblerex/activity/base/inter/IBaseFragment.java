package com.yn.oblerex.activity.base.inter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * @Description: 创建Fragment的方法规范
 */
public interface IBaseFragment {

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
     * Title text for this fragment; the interface sets no rule on null or empty titles.
     */
    String bindTitle();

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

}
