// Stand-in for androidx.navigation.NavDestination (one screen of a navigation graph); the served androidx navigation works on androidx fragments only, the app's are android.support ones.
package androidx.navigation;

import java.util.HashMap;
import java.util.Map;

public class NavDestination {
    private final int id;
    final String className;
    final Map<Integer, NavController.Action> actions = new HashMap<>();

    NavDestination(int id, String className) {
        this.id = id;
        this.className = className;
    }

    public int getId() {
        return id;
    }
}
