/*
 * Acts on a checked upgrade and reports APK readiness and install completion through
 * ActionCallback.
 */
package com.alsatec.center.update;

public interface UpdateAction {
    void onCheckResult(UpgradeInfo info, int updateType, ActionCallback callback);

    interface ActionCallback {

        void onApkReady(String appPath);

        void onInstallFinished();
    }
}
