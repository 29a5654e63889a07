/*
 * Attaches the recorded operation trail to crash reports. When the crash reporter invokes
 * onCrashCaught, the current OperationTracker operations are bundled with the package name,
 * version, user data and scene data given at construction. The bundle is serialized to JSON and
 * returned as custom crash info.
 */
package com.alibaba.apmplus.agent.android.lifecycle;

import com.alibaba.fastjson.JSON;
import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;
import com.alibaba.apmplus.agent.android.operation.OperationTracker;

import java.util.HashMap;
import java.util.Map;

public final class CrashOperationsListener implements IUTCrashCaughtListener {

    private String packageName;
    private String version;
    private final String operationsKey;
    private Map<String, String> sceneData;
    private Map<String, String> userData;

    public CrashOperationsListener(String packageName, String version, Map<String, String> inUserData, Map<String, String> inSceneData) {
        this.operationsKey = "operations";
        this.packageName = packageName;
        this.version = version;
        // The maps are kept by reference, so entries the caller changes after construction appear
        // in the report.
        this.userData = inUserData;
        this.sceneData = inSceneData;
    }

    @Override
    public Map<String, Object> onCrashCaught(Thread thread, Throwable throwable) {

        Map<String, Object> customInfo = new HashMap<String, Object>();

        try {
            Map<String, Object> bcInfo = new HashMap<>();
            bcInfo.put(operationsKey, OperationTracker.getInstance().getOperations());
            bcInfo.put("package",packageName);
            bcInfo.put("version",version);
            bcInfo.put("userData", this.userData);
            bcInfo.put("sceneData",this.sceneData);
            String bcInfoStr = JSON.toJSONString(bcInfo);
            customInfo.put("__mali__", "__baichuan=" + bcInfoStr); // 在捕获到crash后通过回调的方式接入

        } catch (Exception ignored) {

        }
        return customInfo;
    }
}
