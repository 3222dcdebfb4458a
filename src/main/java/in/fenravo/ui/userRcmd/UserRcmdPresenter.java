/*
 * Presenter for cached and remote page loads; reset and register come through Resettable.
 */
package in.fenravo.ui.userRcmd;

import in.fenravo.base.Resettable;

public interface UserRcmdPresenter extends Resettable{
    void loadCached(int accountId, int offset, int pageSize);
    void loadRemote(int accountId, int offset, int pageSize);
}
