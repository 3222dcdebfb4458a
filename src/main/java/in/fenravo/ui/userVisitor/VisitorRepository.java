/*
 * Supplies visitor lists for a user token and stores fetched lists; VisitorCache implements it.
 */
package in.fenravo.ui.userVisitor;

import in.fenravo.base.Refreshable;
import in.fenravo.bean.Visitor;

import java.util.List;

import rx.Observable;

public interface VisitorRepository extends Refreshable{

    Observable<List<Visitor>> fetchVisitors(String token);

    void cacheVisitors(List<Visitor> visitors);
}
