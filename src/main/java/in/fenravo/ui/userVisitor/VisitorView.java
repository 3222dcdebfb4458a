/*
 * Callbacks that VisitorPresenter makes into the visitor screen, alongside Playable's isReady and
 * release.
 */
package in.fenravo.ui.userVisitor;

import in.fenravo.base.Playable;
import in.fenravo.bean.Visitor;

import java.util.List;

public interface VisitorView extends Playable{

    void showEmptyState();

    void refreshEmptyState();

    void showVisitors(List<Visitor> visitors);

    void onLoadCompleted();
}
