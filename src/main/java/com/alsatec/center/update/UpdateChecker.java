/*
 * Source of update checks whose results go to a replaceable CheckCallback.
 */
package com.alsatec.center.update;

public interface UpdateChecker {
    void setCallback(CheckCallback callback);

    interface CheckCallback {
    }
}
