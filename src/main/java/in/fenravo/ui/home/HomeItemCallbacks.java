/*
 * Gives each listener event a static entry point that takes the HomeItemListener as its first
 * argument, but no body forwards anything, so calling any of them has no effect and leaves the
 * listener untouched.
 */
package in.fenravo.ui.home;

import android.view.View;

import in.fenravo.bean.FenravoItem;

// Static no-op callbacks taking a HomeItemListener.
public final class HomeItemCallbacks {
    /**
     * The listener is never read here, so null is accepted.
     */
    public static void onHomeOpened(HomeItemListener listener) {
    }

    public static void onItemSelected(HomeItemListener listener, FenravoItem item) {
    }

    public static void onItemChecked(HomeItemListener listener, FenravoItem item, boolean isChecked) {
    }

    public static void onItemClicked(HomeItemListener listener, int position, FenravoItem item) {
    }

    public static void onItemMenuClick(HomeItemListener listener, FenravoItem item, int action, View view) {
    }

    public static void onItemRangeChanged(HomeItemListener listener, FenravoItem item, int from, int to) {
    }

    public static void onItemActionClicked(HomeItemListener listener, int action, FenravoItem item, View view, View targetView) {
    }

    public static void onItemToggled(HomeItemListener listener, int action, FenravoItem item, boolean isChecked) {
    }

    public static void onItemScrolled(HomeItemListener listener, int action, FenravoItem item, int layoutPosition) {
    }

    /**
     * Unlike the others, this one carries its topic and source as Strings rather than a
     * FenravoItem.
     */
    public static void onTopicClicked(HomeItemListener listener, int action, String item, String source) {
    }

    public static void onTabToggled(HomeItemListener listener, int action, boolean isChecked) {
    }

    public static void onHomeRefreshed(HomeItemListener listener) {
    }

    public static void onHomeClosed(HomeItemListener listener) {
    }
}
