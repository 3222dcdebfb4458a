/*
 * Adds nothing to Resettable; VisitorPresenter implements it.
 */
package in.fenravo.ui.userVisitor;

import in.fenravo.base.Resettable;

public interface VisitorPresenterContract extends Resettable{
}
