package com.jalrenor.djvureader;

/**
 * Pairs an action id with the callback to run for it.
 */
public class ItemAction {
    private int actionId;
    private ActionCallback callback;

    public ItemAction(int actionId, ActionCallback callback) {
        this.actionId = actionId;
        this.callback = callback;
    }

    public int getActionId() {
        return actionId;
    }

    public ActionCallback getCallback() {
        return callback;
    }

    public interface ActionCallback {
        void execute();
    }
}
