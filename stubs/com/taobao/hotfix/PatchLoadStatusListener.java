// Stand-in for the Taobao hotfix SDK's PatchLoadStatusListener (the stand-in never calls it).
package com.taobao.hotfix;

public interface PatchLoadStatusListener {
    void onload(int mode, int code, String info, int handlePatchVersion);
}
