/*
 * Builds a partial UserInfo from a sign-in result, setting account type 1 for an FbProfile and 2
 * for a Google account.
 */
package in.fenravo.bean;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import in.fenravo.social.entities.FbProfile;

public class UserInfoFactory {
    public static UserInfo fromFbProfile(FbProfile fbProfile) {
        UserInfo userInfo = new UserInfo();
        userInfo.setThirdAccountId(fbProfile.getId());
        userInfo.setNickName(fbProfile.getName());
        userInfo.setAccountType(1);
        // Follows the picture chain without null checks, so a profile lacking picture data throws
        // NullPointerException.
        userInfo.setUserImage(fbProfile.getPicture().getData().getUrl());
        return userInfo;
    }

    public static UserInfo fromGoogleAccount(GoogleSignInAccount account) {
        UserInfo userInfo = new UserInfo();
        userInfo.setNickName(account.getDisplayName());
        userInfo.setThirdAccountId(account.getId());
        userInfo.setAccountType(2);
        // Only this path sets a user token, taken from the ID token; fromFbProfile leaves it
        // empty.
        userInfo.setUserToken(account.getIdToken());
        // Without a photo URL, userImage keeps its empty default.
        if (account.getPhotoUrl() != null) {
            userInfo.setUserImage(String.valueOf(account.getPhotoUrl()));
        }
        return userInfo;
    }
}
