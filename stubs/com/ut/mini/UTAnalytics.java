// Stand-in for the UT analytics SDK's UTAnalytics: sends nothing; it keeps the channel and the
// request authentication and hands out one UTTracker per tracking id, which keeps the maps sent
// through it.
package com.ut.mini;

import android.app.Application;
import android.content.Context;

import com.ut.mini.core.sign.UTBaseRequestAuthentication;

import java.util.HashMap;
import java.util.Map;

public class UTAnalytics {

    private static final UTAnalytics instance = new UTAnalytics();

    private final Map<String, UTTracker> trackers = new HashMap<String, UTTracker>();
    public volatile String channel;
    public volatile UTBaseRequestAuthentication authentication;

    public static UTAnalytics getInstance() {
        return instance;
    }

    public void turnOnDebug() {
    }

    public void turnOffAutoPageTrack() {
    }

    public void setContext(Context context) {
    }

    public void setAppApplicationInstance(Application application) {
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppVersion(String appVersion) {
    }

    public void setRequestAuthentication(UTBaseRequestAuthentication authentication) {
        this.authentication = authentication;
    }

    public synchronized UTTracker getTracker(String trackId) {
        UTTracker tracker = trackers.get(trackId);
        if (tracker == null) {
            tracker = new UTTracker();
            trackers.put(trackId, tracker);
        }
        return tracker;
    }
}
