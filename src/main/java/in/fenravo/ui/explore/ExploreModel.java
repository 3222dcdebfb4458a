/*
 * Gives the explore model the Refreshable contract without adding members of its own.
 */
package in.fenravo.ui.explore;

import in.fenravo.base.Refreshable;

public interface ExploreModel extends Refreshable {
}
