/*
 * Reads the install referrer and forwards it to the app's message handler. connect keeps the
 * client in a static field and, when setup reports OK, calls handleReferrer. handleReferrer reads
 * the referrer, RSA-encrypts and Base64-encodes it when it can, posts it as a Message with what
 * set to 102, then ends the connection and clears the field. Because the field is cleared, a later
 * handleReferrer call returns at once until connect runs again.
 */
package in.fenravo.utils;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import in.fenravo.App;
import in.fenravo.utils.CipherUtils.Base64Codec;
import in.fenravo.utils.CipherUtils.RsaCipher;
import in.fenravo.utils.CipherUtils.KeyReader;

public class ReferrerTracker {
  private static InstallReferrerClient referrerClient;

  public static void connect(Context context) {
    referrerClient = InstallReferrerClient.newBuilder(context).build();
    referrerClient.startConnection(
        new InstallReferrerStateListener() {
          @Override
          public void onInstallReferrerSetupFinished(int responseCode) {
            // Any other response code is ignored, which leaves the client connected and the field
            // set.
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
              handleReferrer(context);
            }
          }

          @Override
          public void onInstallReferrerServiceDisconnected() {
          }
        });
  }

  public static void handleReferrer(Context context) {
    if (referrerClient == null) {
      return;
    }
    try {
      ReferrerDetails response = referrerClient.getInstallReferrer();
      String referrer = response.getInstallReferrer();
      long referrerClickTime = response.getReferrerClickTimestampSeconds();
      long appInstallTime = response.getInstallBeginTimestampSeconds();
      boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

      Logger.i("getReferrer: " + referrer + ", referrerClickTime:" + referrerClickTime);

      // An empty referrer or a null context sends no message, but the connection is still ended
      // below.
      if (!TextUtils.isEmpty(referrer) && context != null) {
        // Encrypt the referrer with the bundled RSA key; on failure the plain value is sent.
        try {
          RsaCipher rsaCipher = RsaCipher.getInstance();
          rsaCipher.init(KeyReader.readKey(context.getResources().getAssets().open("fenravo.rsa")), null, true);
          byte[] encryptedData = rsaCipher.encrypt(referrer.getBytes());
          String encryptedString = Base64Codec.encode(encryptedData);
          // Base64 output can contain line breaks. Removing CR and LF keeps the message value on
          // one line.
          referrer = encryptedString.replace("\r", "").replace("\n", "");
        } catch (Exception e) {
          e.printStackTrace();
        }

        referrer.replace("\r", "");
        referrer.replace("\n", "");

        Message message = Message.obtain();
        message.obj = referrer;
        message.what = 102;
        App.getMessageHandler().sendMessage(message);
      }

      referrerClient.endConnection();
      referrerClient = null;
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }
}
