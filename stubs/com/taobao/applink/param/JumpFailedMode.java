// Stand-in for the Taobao applink SDK's JumpFailedMode: what to do when Taobao cannot be opened.
package com.taobao.applink.param;

public enum JumpFailedMode {
    OPEN_H5
}
