/*
 * Saves HTTP cookies in SharedPreferences by wrapping the JDK's in-memory CookieStore. The
 * constructor rebuilds the store from the saved JSON, and every changing call saves the whole
 * store again. A side map keeps each cookie's absolute end time, because HttpCookie keeps only a
 * relative max-age. All public methods synchronize on this object, so adds, removes and saves from
 * different threads do not interleave.
 */
package com.yn.oblerex.net;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cookies of the shared client, kept in the "COOKIE" preferences so that the server session
 * outlives the process. Every change is written through; expired cookies are not read back.
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences preferences;
    private final CookieStore store = new CookieManager().getCookieStore();
    /**
     * When each cookie ends, in ms; -1 for a cookie that lasts as long as the session.
     */
    private final Map<HttpCookie, Long> expiries = new HashMap<>();

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences("COOKIE", Context.MODE_PRIVATE);
        // One try covers the whole loop: a malformed entry ends loading there, and the cookies
        // read before it stay loaded.
        try {
            // A missing key reads as an empty array, so the first launch loads nothing.
            JSONArray saved = new JSONArray(preferences.getString("cookies", "[]"));
            long now = System.currentTimeMillis();
            for (int i = 0; i < saved.length(); i++) {
                JSONObject o = saved.getJSONObject(i);
                long expiry = o.getLong("expiry");
                // Session cookies, stored as -1, are reloaded even though they came from an
                // earlier process.
                if (expiry != -1 && expiry <= now) {
                    continue;
                }
                HttpCookie cookie = new HttpCookie(o.getString("name"), o.getString("value"));
                cookie.setDomain(o.getString("domain"));
                cookie.setPath(o.getString("path"));
                cookie.setVersion(o.getInt("version"));
                cookie.setSecure(o.getBoolean("secure"));
                // Worked example: an end time 90,000 ms from now gives maxAge 90, so the in-memory
                // store ages the cookie from this moment.
                cookie.setMaxAge(expiry == -1 ? -1 : (expiry - now) / 1000);
                expiries.put(cookie, expiry);
                store.add(new URI(o.getString("uri")), cookie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        // Worked example: maxAge 3600 gives now + 3,600,000 ms.
        expiries.put(cookie, cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = store.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = store.removeAll();
        save();
        return removed;
    }

    /**
     * Writes every live cookie with the host it belongs to.
     */
    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (HttpCookie cookie : store.getCookies()) {
                String host = cookie.getDomain().startsWith(".") ? cookie.getDomain().substring(1) : cookie.getDomain();
                Long expiry = expiries.get(cookie);
                JSONObject o = new JSONObject();
                o.put("uri", new URI("http", host, null, null).toString());
                o.put("name", cookie.getName());
                o.put("value", cookie.getValue());
                o.put("domain", cookie.getDomain());
                o.put("path", cookie.getPath() != null ? cookie.getPath() : "/");
                o.put("version", cookie.getVersion());
                o.put("secure", cookie.getSecure());
                // A cookie with no entry in expiries is saved as -1, so it reloads as a session
                // cookie.
                o.put("expiry", expiry != null ? expiry : -1);
                array.put(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after a failure in the loop, so the saved list then holds only the
        // cookies gathered before it; apply writes in the background.
        preferences.edit().putString("cookies", array.toString()).apply();
    }
}
