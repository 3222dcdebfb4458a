// Stand-in for androidx.navigation.fragment.NavHostFragment (hosts a navigation graph's fragments); the served androidx navigation works on androidx fragments only, the app's are android.support ones.
package androidx.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

/**
 * Declared in a layout as a fragment element with app:navGraph (an XML resource holding the
 * graph) and app:defaultNavHost (true: the activity's back press pops this graph first).
 */
public class NavHostFragment extends Fragment {
    private static final String KEY_GRAPH = "nav_graph";
    private static final String KEY_DEFAULT_HOST = "nav_default_host";
    private static final String KEY_BACK_STACK = "nav_back_stack";

    private int graphId;
    private int containerId;
    private boolean defaultNavHost;
    private NavController navController;

    /** The controller of the nearest NavHostFragment at or above the fragment. */
    public static NavController findNavController(Fragment fragment) {
        Fragment current = fragment;
        // Only the chain of parent fragments is walked here; the library also checks each level's
        // primary navigation fragment for a NavHostFragment.
        while (current != null) {
            if (current instanceof NavHostFragment) {
                return ((NavHostFragment) current).navController;
            }
            current = current.getParentFragment();
        }
        View view = fragment.getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + fragment + " is not in a NavHostFragment");
        }
        return Navigation.findNavController(view);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("navGraph".equals(name)) {
                graphId = attrs.getAttributeResourceValue(i, 0);
            } else if ("defaultNavHost".equals(name)) {
                defaultNavHost = attrs.getAttributeBooleanValue(i, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] backStack = null;
        if (savedInstanceState != null) {
            graphId = savedInstanceState.getInt(KEY_GRAPH, graphId);
            defaultNavHost = savedInstanceState.getBoolean(KEY_DEFAULT_HOST, defaultNavHost);
            backStack = savedInstanceState.getIntArray(KEY_BACK_STACK);
        }
        if (defaultNavHost) {
            requireFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        }
        navController = new NavController(requireContext(), getChildFragmentManager(), getContainerId());
        if (graphId != 0) {
            navController.setGraph(graphId, backStack);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setId(getContainerId());
        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Navigation.setViewNavController(view, navController);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the graph id, the default-host flag and the back stack's ids are saved here; the
        // library's NavHostFragment saves the NavController's whole state bundle instead.
        outState.putInt(KEY_GRAPH, graphId);
        outState.putBoolean(KEY_DEFAULT_HOST, defaultNavHost);
        if (navController != null) {
            outState.putIntArray(KEY_BACK_STACK, navController.getBackStackIds());
        }
    }

    private int getContainerId() {
        if (containerId == 0) {
            containerId = getId() != 0 && getId() != View.NO_ID ? getId() : View.generateViewId();
        }
        return containerId;
    }
}
