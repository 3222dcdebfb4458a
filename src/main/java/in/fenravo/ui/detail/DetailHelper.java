/*
 * Provides one static page-binding method whose body is empty.
 */
package in.fenravo.ui.detail;

import in.fenravo.bean.RewardInfo2;

public final class DetailHelper {

    // Binds nothing.
    public static void bindPage(DetailPageView view, final RewardInfo2 info) {
    }
}
