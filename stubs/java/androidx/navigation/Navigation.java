// Stand-in for androidx.navigation.Navigation (finds the NavController of a view); the served androidx navigation works on androidx fragments only, the app's are android.support ones.
package androidx.navigation;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

import java.util.WeakHashMap;

public final class Navigation {
    private static final WeakHashMap<View, NavController> CONTROLLERS = new WeakHashMap<>();

    private Navigation() {
    }

    /** The controller of the NavHostFragment whose view has the given id. */
    public static NavController findNavController(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        if (view == null) {
            throw new IllegalArgumentException("No view with the given id in " + activity);
        }
        return findNavController(view);
    }

    /** The controller of the nearest NavHostFragment view at or above the given view. */
    public static NavController findNavController(View view) {
        View current = view;
        while (current != null) {
            NavController controller = CONTROLLERS.get(current);
            if (controller != null) {
                return controller;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }

    public static void setViewNavController(View view, NavController controller) {
        CONTROLLERS.put(view, controller);
    }
}
