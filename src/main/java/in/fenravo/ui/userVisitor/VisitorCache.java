/*
 * A single process-wide VisitorRepository. It fetches visitor lists through the app's settings
 * object and keeps every list passed to cacheVisitors in memory.
 */
package in.fenravo.ui.userVisitor;

import in.fenravo.App;
import in.fenravo.bean.Visitor;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class VisitorCache implements VisitorRepository{

    /**
     * Created on the first getInstance call.
     */
    private static VisitorCache instance;

    /**
     * Null until the first cacheVisitors call. clearCache empties the list but never resets it to
     * null.
     */
    private List<Visitor> visitors;

    private VisitorCache() {
        clearCache();
    }

    public static VisitorCache getInstance() {
        if (instance == null) {
            instance = new VisitorCache();
        }
        return instance;
    }

    @Override
    public void refresh() {

    }

    /**
     * Returns the settings observable as is; the in-memory list is not read here.
     */
    @Override
    public Observable<List<Visitor>> fetchVisitors(String token) {
        return App.getInstance().getSettings().fetchVisitors(token);
    }

    public void clearCache() {
        if (visitors != null) {
            visitors.clear();
        }
    }

    /**
     * Appends rather than replaces, so entries from successive loads build up until clearCache
     * runs. A null argument only creates the list.
     */
    @Override
    public void cacheVisitors(List<Visitor> newVisitors) {
        if (visitors == null) {
            visitors = new ArrayList<>();
        }
        if (newVisitors != null) {
            this.visitors.addAll(newVisitors);
        }
    }
}
