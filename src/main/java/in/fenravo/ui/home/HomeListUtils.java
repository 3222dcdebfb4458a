package in.fenravo.ui.home;

import java.util.List;

public final class HomeListUtils {
    // No-op hook for a tab view and its items.
    public static void applyItemsToView(HomeTabView tabView, List items) {
    }
}
