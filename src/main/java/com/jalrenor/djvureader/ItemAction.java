package com.jalrenor.djvureader;

/**
 * Pairs an icon resource with the callback to run for it.
 */
public class ItemAction {
    private int iconRes;
    private ActionCallback callback;

    public ItemAction(int iconRes, ActionCallback callback) {
        this.iconRes = iconRes;
        this.callback = callback;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ActionCallback getCallback() {
        return callback;
    }

    public interface ActionCallback {
        void execute();
    }
}
