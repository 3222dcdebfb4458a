/*
 * Marks the ranking presenter as Resettable and adds no methods of its own.
 */
package in.fenravo.ui.rank;

import in.fenravo.base.Resettable;

public interface RankPresenter extends Resettable {
}
