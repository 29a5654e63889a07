// Stand-in for the android-styled-dialogs library's SimpleDialogFragment: a BaseDialogFragment
// whose subclass fills the Builder in build().
package com.avast.android.dialogs.fragment;

import com.avast.android.dialogs.core.BaseDialogFragment;

public class SimpleDialogFragment extends BaseDialogFragment {

    @Override
    protected Builder build(Builder builder) {
        return builder;
    }
}
