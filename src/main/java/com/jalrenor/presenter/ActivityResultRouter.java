package com.jalrenor.presenter;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * Keeps callbacks by request code and hands an activity result
 * to the callback registered for that code
 */
public class ActivityResultRouter {
    /**
     * Lazily created process-wide instance. getInstance is synchronized so two threads cannot each
     * create one.
     */
    private static ActivityResultRouter instance;

    private Activity activity;
    private HashMap<Integer, ResultCallback> pendingCallbacks = new HashMap<Integer, ResultCallback>();

    private ActivityResultRouter() {
    }

    public static synchronized ActivityResultRouter getInstance() {
        if (instance == null) {
            instance = new ActivityResultRouter();
        }

        return instance;
    }

    public static interface ResultCallback {
        public void onResult(int resultCode, Intent data);
    }

    /**
     * Starts the activity for a result and keeps the callback for its request code.
     */
    public void startActivityForResult(Intent intent, int requestCode, ResultCallback callback) {
        pendingCallbacks.put(requestCode, callback);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The callback is removed before it runs, so each registration fires at most once. A code with
     * no callback is dropped without error. The callback's first argument receives the result, not
     * the request code.
     */
    protected void dispatchResult(int requestCode, int resultCode, Intent data) {
        final ResultCallback callback = pendingCallbacks.get(requestCode);
        pendingCallbacks.remove(requestCode);

        if (callback != null) {
            callback.onResult(resultCode, data);
        }
    }

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }
}
