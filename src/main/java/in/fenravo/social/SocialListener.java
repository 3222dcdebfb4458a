/*
 * Callbacks for login errors, user changes and fetched user info.
 */
package in.fenravo.social;

import in.fenravo.bean.UserInfo;
import in.fenravo.social.entities.SocialError;

public interface SocialListener {
    void onSocialError(SocialError error);
    void onUserInfoChanged(UserInfo user);
    void onUserInfoReceived(UserInfo user);
}
