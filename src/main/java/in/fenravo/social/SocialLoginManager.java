/*
 * Receives Facebook and Google sign-in results, turns each into a UserInfo and hands it to
 * SocialManager.registerUser after an address lookup on an io thread. Failures and user changes
 * are broadcast to registered SocialListeners, and most broadcasts are followed by a Toast when a
 * context is held. The listener list is created lazily by registerListener or unregisterListener
 * and dropped together with the context by clearListeners. After clearListeners the notify methods
 * reach no listener and show no toast.
 */
package in.fenravo.social;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import in.fenravo.App;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.UserInfoFactory;
import in.fenravo.gp.R;
import in.fenravo.social.entities.FbProfile;
import in.fenravo.social.entities.SocialError;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.JsonUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocialLoginManager implements FacebookCallback<LoginResult> {
    /**
     * Set to null by clearListeners; logout then falls back to the application context.
     */
    private Context context;
    /**
     * A CopyOnWriteArrayList that is null before the first register or unregister and after
     * clearListeners, which is why every notify method checks for null first.
     */
    private List<SocialListener> listeners;

    public SocialLoginManager(Context context) {
        this.context = context;
    }

    /**
     * No observeOn follows, so registerUser runs on the io thread after the lookup emits. If
     * getAddress throws, onError only prints the trace and the user is not registered.
     */
    private void saveUserWithAddress(UserInfo info) {
        Observable.just("getAddress")
                .subscribeOn(Schedulers.io())
                .map(s -> CommonUtils.getAddress(context))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String address) {
                        SocialManager.getInstance().registerUser(context, info);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Facebook Login Callback senction start
     */

    @Override
    public void onError(FacebookException e) {
        com.orhanobut.logger.Logger.v("SocialCallBack", new Object[]{"facebook login onError " + e});
        SocialError error = new SocialError();
        error.setErrorMsg(e.getMessage());
        // Facebook SDK errors use code 100, a cancel uses 102 and notifyLogoutFailed uses 101, so
        // listeners can tell them apart by code.
        error.setErrorCode(100);
        notifyLoginFailed(error);
    }

    @Override
    public void onCancel() {
        com.orhanobut.logger.Logger.v("SocialCallBack", new Object[]{"facebook login onCancel "});
        SocialError error = new SocialError();
        error.setErrorMsg("Login facebook error, user cancel");
        error.setErrorCode(102);
        notifyLoginFailed(error);
    }

    @Override
    public void onSuccess(LoginResult result) {
        com.orhanobut.logger.Logger.v("SocialCallBack", new Object[]{"facebook login onSuccess" + " user id: " + result.getAccessToken().getUserId()});
        FbProfile.Properties.FieldsBuilder builder = new FbProfile.Properties.FieldsBuilder();
        builder.addField("id");
        builder.addField("name");
        builder.addField("picture");
        builder.addField("gender");
        builder.addField("locale");
        builder.addField("link");
        builder.addField("age_range");
        builder.addField("timezone");
        builder.addField("verified");
        builder.addField("email");
        builder.addField("cover");
        FbProfile.Properties params = builder.build();
        // The requested field names are turned into the Graph request's parameter bundle.
        Bundle parameters = params.getBundle();

        // The current access token authorises the call, while the user id from this login result
        // is the graph path that is fetched.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), result.getAccessToken().getUserId(), parameters, HttpMethod.GET, (response) -> {
            String json = response.getRawResponse();
            com.orhanobut.logger.Logger.d("onCompleted json : " + json);
            FbProfile profile = null;
            if (TextUtils.isEmpty(json)) {
                // An empty body is reported through onError, so listeners see a code 100 failure.
                onError(new FacebookException("server json is null"));
                return;
            }
            try {
                profile = JsonUtils.fromJsonString(json, FbProfile.class);
            } catch (Exception e) {
                // On a parse failure profile stays null, so the check below skips registration
                // after this one failure report.
                onError(new FacebookException("parse json failed"));
                e.printStackTrace();
            }

            if (profile != null) {
                final UserInfo info = UserInfoFactory.fromFbProfile(profile);
                saveUserWithAddress(info);
            }
        });
        // Returns at once; the callback above runs when the Graph response arrives.
        request.executeAsync();
    }

    /**
     * Facebook Login Callback senction end
     */


    /**
     * Google+ Login Callback senction start
     */

    public void onGoogleSignIn(GoogleSignInResult result) {
        com.orhanobut.logger.Logger.d("Google+ login onSuccess: " + result.getStatus());
        // Callers must pass a successful result, because getSignInAccount is used without a null
        // check; failures belong in onGoogleSignInFailed.
        com.orhanobut.logger.Logger.d("Google+ login onSuccess, hasIdToken: " + (result.getSignInAccount().getIdToken() != null));

        UserInfo info = UserInfoFactory.fromGoogleAccount(result.getSignInAccount());
        saveUserWithAddress(info);
    }

    public void onGoogleSignInFailed(Status status) {
        com.orhanobut.logger.Logger.d((Object) ("Google+ login failed: " + status));
        SocialError error = new SocialError();
        error.setErrorMsg(status.getStatusMessage());
        // The Google status code is passed through as is, unlike the fixed Facebook codes.
        error.setErrorCode(status.getStatusCode());
        notifyLoginFailed(error);
    }
    /**
     * Google+ Login Callback senction end
     */

    public void logout() {
        Context tmpContext = context;
        if (tmpContext == null) {
            tmpContext = App.getInstance().getApplicationContext();
        }
        SocialUtil.clearUserInfo(tmpContext);
        // Listeners are given whatever SocialManager caches after this null update, not null
        // itself.
        SocialManager.getInstance().updateUserInfo(tmpContext, null);
        if (listeners != null && !listeners.isEmpty()) {
            // Locking the list keeps a concurrent register or clear from interleaving with the
            // broadcast; the copy-on-write list iterates over a snapshot.
            synchronized (listeners) {
                for (SocialListener listener : listeners) {
                    listener.onUserInfoChanged(SocialManager.getInstance().getCachedUserInfo());
                }
            }
        }

        Toast.makeText(tmpContext, R.string.user_logout_success, Toast.LENGTH_SHORT).show();
    }

    public void notifyLoginFailed(SocialError error) {
        if (listeners != null && !listeners.isEmpty()) {
            synchronized (listeners) {
                for (SocialListener listener : listeners) {
                    listener.onSocialError(error);
                }
            }
        }

        // The failure toast needs a context with resources.
        if (context != null && context.getResources() != null) {
            Toast.makeText(context, R.string.user_login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void notifyLoginSuccess() {
        if (listeners != null && !listeners.isEmpty()) {
            synchronized (listeners) {
                for (SocialListener listener : listeners) {
                    listener.onUserInfoChanged(SocialManager.getInstance().getCachedUserInfo());
                }
            }
        }

        Context toastContext = context;
        // getCachedUserInfo must return non-null here, since getThirdAccountId is called on it
        // directly. The success toast appears only when a third-party account id is present.
        if (toastContext != null && !TextUtils.isEmpty(SocialManager.getInstance().getCachedUserInfo().getThirdAccountId())) {
            Toast.makeText(toastContext, R.string.user_login_success, Toast.LENGTH_SHORT).show();
        }
    }

    public void notifyLogoutFailed() {
        if (listeners != null && !listeners.isEmpty()) {
            synchronized (listeners) {
                SocialError error = new SocialError();
                error.setErrorMsg("logout failed, unkown error");
                error.setErrorCode(101);
                for (SocialListener listener : listeners) {
                    listener.onSocialError(error);
                }
            }
        }

        if (context != null) {
            Toast.makeText(context, R.string.user_logout_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void notifyUserInfo(UserInfo info) {
        if (listeners != null && !listeners.isEmpty()) {
            synchronized (listeners) {
                for (SocialListener listener : listeners) {
                    listener.onUserInfoReceived(info);
                }
            }
        }
    }

    public void notifyThirdPartyLoginFailed(SocialError error, UserInfo info) {
        if (listeners != null && !listeners.isEmpty()) {
            synchronized (listeners) {
                for (SocialListener listener : listeners) {
                    listener.onSocialError(error);
                }
            }
        }

        Context toastContext = context;
        // info must be non-null, because its account id is read without a check.
        if (toastContext != null && !TextUtils.isEmpty(info.getThirdAccountId())) {
            Toast.makeText(toastContext, R.string.user_login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Synchronized on the manager, so two threads calling at once cannot each create a separate
     * list.
     */
    private synchronized void ensureListeners() {
        com.orhanobut.logger.Logger.d("checkCallbacksNotNull " + listeners);
        if (this.listeners == null) {
            this.listeners = new CopyOnWriteArrayList<>();
        }
    }

    public void registerListener(SocialListener listener) {
        ensureListeners();
        synchronized (listeners) {
            // contains uses equals, so registering the same listener twice keeps a single entry.
            if (!listeners.contains(listener)) {
                com.orhanobut.logger.Logger.d("registerCallback: " + listener);
                listeners.add(listener);
            }
        }
    }

    public void unregisterListener(SocialListener listener) {
        ensureListeners();
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                com.orhanobut.logger.Logger.d("unregisterCallback " + listener);
                listeners.remove(listener);
                // The copy-on-write list allows removing during this loop without a
                // ConcurrentModificationException.
                for (SocialListener callback : listeners) {
                    if (callback == listener) {
                        listeners.remove(callback);
                    }
                }
            }
        }
    }

    /**
     * A later registerListener creates a fresh list, but the context stays null, so only logout
     * can still show a toast.
     */
    public void clearListeners() {
        this.context = null;
        if (listeners == null) {
            return;
        }
        synchronized (listeners) {
            // Checked again under the lock because another clearListeners call may have nulled the
            // field after the outer check.
            if (listeners != null) {
                listeners.clear();
                listeners = null;
            }
        }
    }
}
