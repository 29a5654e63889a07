// Stand-in for the Taobao hotfix SDK's HotFixManager: patches nothing; each setter returns this.
package com.taobao.hotfix;

import android.app.Application;

public class HotFixManager {

    private static final HotFixManager instance = new HotFixManager();

    public static HotFixManager getInstance() {
        return instance;
    }

    public HotFixManager setContext(Application application) {
        return this;
    }

    public HotFixManager setAppVersion(String appVersion) {
        return this;
    }

    public HotFixManager setAppId(String appId) {
        return this;
    }

    public HotFixManager setAesKey(String aesKey) {
        return this;
    }

    public HotFixManager setSupportHotpatch(boolean support) {
        return this;
    }

    public HotFixManager setEnableDebug(boolean debug) {
        return this;
    }

    /**
     * The listener is dropped and never called in this stub; the hotfix SDK reports each patch
     * load result to the listener set here.
     */
    public HotFixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        return this;
    }

    /**
     * Does nothing in this stub, so no patch is fetched or loaded; the real initialize starts the
     * SDK's patch handling.
     */
    public void initialize() {
    }

    public void cleanPatches(boolean cleanAll) {
    }
}
