/*
 * Stand-in for the update-app library (com.vector.update_app, not served by a registry): the steps of
 * UpdateAppManager.checkNewApp, called in the order onBefore, parseJson, hasNewApp or noNewApp, onAfter.
 */
package com.vector.update_app;

public class UpdateCallback {

    protected UpdateAppBean parseJson(String json) {
        return new UpdateAppBean();
    }

    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
    }

    public void onBefore() {
    }

    public void onAfter() {
    }

    public void noNewApp(String error) {
    }
}
