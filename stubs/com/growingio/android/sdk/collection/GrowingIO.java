// Stand-in for the GrowingIO analytics SDK entry point (not served): an analytics no-op.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;

public class GrowingIO {
    private static final GrowingIO instance = new GrowingIO();

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return instance;
    }

    public static GrowingIO getInstance() {
        return instance;
    }

    public void track(String eventKey, JSONObject properties) {
    }

    public void setPageVariable(Activity activity, String key, Number value) {
    }

    public void setPageVariable(Activity activity, String key, String value) {
    }

    public void setUserId(String userId) {
    }
}
