/*
 * Base for search fragments, each of which must run a text query.
 */
package in.fenravo.ui.search;

import in.fenravo.base.BaseFragment;

public abstract class BaseFenravoSearchFragment extends BaseFragment {

    public abstract void search(String query);
}
