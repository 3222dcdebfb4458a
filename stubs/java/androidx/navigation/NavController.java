// Stand-in for androidx.navigation.NavController (moves between the fragments of a navigation graph); the served androidx navigation works on androidx fragments only, the app's are android.support ones.
package androidx.navigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a graph from an XML resource: a navigation element with startDestination, fragment
 * elements with id and name, and action elements (inside a fragment, or graph-wide) with id,
 * destination, popUpTo and popUpToInclusive. Each navigation replaces the fragment in the host's
 * container and adds a FragmentManager back stack entry; the start destination has none.
 */
public class NavController {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final Map<Integer, NavDestination> destinations = new HashMap<>();
    private final Map<Integer, Action> graphActions = new HashMap<>();
    private final List<NavDestination> backStack = new ArrayList<>();
    private int startDestination;

    static class Action {
        final int destination;
        final int popUpTo;
        final boolean popUpToInclusive;

        Action(int destination, int popUpTo, boolean popUpToInclusive) {
            this.destination = destination;
            this.popUpTo = popUpTo;
            this.popUpToInclusive = popUpToInclusive;
        }
    }

    public NavController(Context context, FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A back press pops the host's back stack without this controller; follow it.
                int size = NavController.this.fragmentManager.getBackStackEntryCount() + 1;
                while (backStack.size() > size) {
                    backStack.remove(backStack.size() - 1);
                }
            }
        });
    }

    /** Loads the graph; shows its start destination unless the back stack is restored. */
    public void setGraph(int graphResId, int[] restoredBackStack) {
        parseGraph(graphResId);
        if (restoredBackStack != null) {
            for (int id : restoredBackStack) {
                NavDestination destination = destinations.get(id);
                if (destination != null) {
                    backStack.add(destination);
                }
            }
        } else if (destinations.containsKey(startDestination)) {
            show(destinations.get(startDestination), null, false);
        }
    }

    public int[] getBackStackIds() {
        int[] ids = new int[backStack.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = backStack.get(i).getId();
        }
        return ids;
    }

    public NavDestination getCurrentDestination() {
        return backStack.isEmpty() ? null : backStack.get(backStack.size() - 1);
    }

    /** Follows an action of the current destination (or of the graph), or goes to a destination id. */
    public void navigate(int resId, Bundle args) {
        NavDestination current = getCurrentDestination();
        Action action = current != null ? current.actions.get(resId) : null;
        if (action == null) {
            action = graphActions.get(resId);
        }
        int destinationId = action != null ? action.destination : resId;
        NavDestination destination = destinations.get(destinationId);
        if (destination == null) {
            throw new IllegalArgumentException("navigation destination "
                    + context.getResources().getResourceName(resId) + " is unknown to this NavController");
        }
        if (action != null && action.popUpTo != 0) {
            popUpTo(action.popUpTo, action.popUpToInclusive);
        }
        show(destination, args, !backStack.isEmpty());
    }

    public boolean navigateUp() {
        return popBackStack();
    }

    public boolean popBackStack() {
        if (backStack.size() <= 1) {
            return false;
        }
        backStack.remove(backStack.size() - 1);
        fragmentManager.popBackStack();
        return true;
    }

    private void popUpTo(int destinationId, boolean inclusive) {
        int index = -1;
        for (int i = backStack.size() - 1; i >= 0; i--) {
            if (backStack.get(i).getId() == destinationId) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        // An inclusive popUpTo of the bottom destination keeps it here. androidx pops it too, so
        // there the new destination would become the only one.
        int keep = inclusive && index > 0 ? index : index + 1;
        while (backStack.size() > keep) {
            backStack.remove(backStack.size() - 1);
            fragmentManager.popBackStack();
        }
    }

    private void show(NavDestination destination, Bundle args, boolean addToBackStack) {
        String className = destination.className;
        if (className.startsWith(".")) {
            className = context.getPackageName() + className;
        }
        Fragment fragment = Fragment.instantiate(context, className, args);
        // No enter or exit animations are set on the transaction, whereas androidx applies the
        // action's animations here.
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .setPrimaryNavigationFragment(fragment)
                .setReorderingAllowed(true);
        if (addToBackStack) {
            transaction.addToBackStack(String.valueOf(destination.getId()));
        }
        backStack.add(destination);
        transaction.commit();
    }

    private void parseGraph(int graphResId) {
        XmlResourceParser parser = context.getResources().getXml(graphResId);
        try {
            NavDestination current = null;
            int depth = 0;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    String tag = parser.getName();
                    if ("navigation".equals(tag) && depth == 1) {
                        startDestination = resourceAttribute(parser, "startDestination");
                    } else if ("action".equals(tag)) {
                        // Only destination, popUpTo and popUpToInclusive are read. An action's
                        // animations, launchSingleTop and default arguments are dropped, all of
                        // which androidx would apply.
                        Action action = new Action(resourceAttribute(parser, "destination"),
                                resourceAttribute(parser, "popUpTo"), booleanAttribute(parser, "popUpToInclusive"));
                        (current != null ? current.actions : graphActions).put(resourceAttribute(parser, "id"), action);
                    } else if (depth == 2) {
                        // Any element directly under the root becomes a fragment destination.
                        // Nested graphs, deep links and argument defaults are not read, unlike
                        // androidx, which merges a destination's argument defaults into the
                        // arguments of each navigation.
                        current = new NavDestination(resourceAttribute(parser, "id"), stringAttribute(parser, "name"));
                        destinations.put(current.getId(), current);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (depth == 2) {
                        current = null;
                    }
                    depth--;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read navigation graph", e);
        } finally {
            parser.close();
        }
    }

    private static int resourceAttribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    private static String stringAttribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    private static boolean booleanAttribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeBooleanValue(i, false);
            }
        }
        return false;
    }
}
