/*
 * Wraps an error of any type T with a handled flag, which FacebookAdListener sets from isNoFill.
 */
package com.alsatec.fineadsdk.model;

public class FineAdError<T> {

    public T error;
    public boolean handled = false;

    public FineAdError(T ad_error) {
        error = ad_error;
    }

    private String describeError() {
        if (null == error) {
            return "null error info";
        }

        if (error instanceof com.facebook.ads.AdError) {
            // Code and message are joined with no separator, so code 7 with message "x" gives
            // "7x".
            return ((com.facebook.ads.AdError) error).getErrorCode() + ((com.facebook.ads.AdError) error).getErrorMessage();
        }

        // Any other non-null type prints through its own toString.
        return "error " + error;
    }

    public void setHandled(boolean flag) {
        handled = flag;
    }

    @Override
    public String toString() {
        return "FineAdError{"
                + "error=" + describeError()
                + '}';
    }

    public boolean isHandled() {
        return handled;
    }
}
