/* Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics, not served by any
 * registry; analytics is a service): it keeps the parameters set on it (e.g. "&uid") and this
 * install's client id, merges them into every hit sent, and logs the hit instead of sending it. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Tracker {

    private static final String TAG = "GAv4";
    private final Map<String, String> params = new HashMap<>();

    public Tracker(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.analytics", Context.MODE_PRIVATE);
        String clientId = prefs.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString("cid", clientId).apply();
        }
        params.put("&cid", clientId);
    }

    /** A parameter sent with every later hit; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return params.get(key);
    }

    /** Logs the hit with the tracker's parameters under it, in key order; the hit's own win. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<>(params);
        sent.putAll(hit);
        Log.i(TAG, "hit " + sent);
    }
}
