/*
 * A single shared object that asks for runtime permissions one at a time and sends each answer to
 * its callback, matched by request code. setActivity must be called before requestPermission, and
 * the activity must forward its permission results to onRequestPermissionsResult. A permission
 * that is already granted is answered at once, without a request.
 */
package com.jalrenor.presenter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

public class PermissionManager {
    public interface PermissionCallback {
        void onResult(boolean granted);
    }
    
    /**
     * Codes start at 0 and go up by one with each request, so a code is never handed out twice.
     */
    private int requestCode;
    private HashMap<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
    private Activity activity;
    
    private static PermissionManager instance;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }
    
    private PermissionManager() {}
    
    protected void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    protected void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallbacks.get(code);
        // The entry is removed so each callback fires at most once. A code with no entry is
        // ignored.
        pendingCallbacks.remove(code);
        
        if (callback != null) {
            // An empty result array, such as from an interrupted request, counts as denied. Only
            // the first entry is checked, because each request asks for exactly one permission.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            callback.onResult(granted);
        }
    }
    
    public final void requestPermission(String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            int currentRequestCode = requestCode++;
            pendingCallbacks.put(currentRequestCode, callback);
            // Activity.requestPermissions exists from API 23. A null callback is stored as it is,
            // and its result is then dropped.
            activity.requestPermissions(new String[] {permission}, currentRequestCode);
        }
    }
}
