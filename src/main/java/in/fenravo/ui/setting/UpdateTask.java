/*
 * Update listener whose two PackageUpdate callbacks do nothing; the settings screen's onDestroy
 * calls its cancel when it holds a task.
 */
package in.fenravo.ui.setting;

import com.alsatec.center.update.PackageUpdate;
import com.alsatec.center.update.UpgradeInfo;

public class UpdateTask implements PackageUpdate.UpdateListener {

    @Override
    public void onApkUpdate(UpgradeInfo updateInfo, String description) {

    }

    @Override
    public void onNoNewVersion() {

    }

    public void cancel() {

        throw null;
    }
}
