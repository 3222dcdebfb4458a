/*
 * Receives MiPush SDK callbacks. Most of them only log and defer to the superclass. Two of them
 * pass data on as `android.os.Message` objects to `App.getMessageHandler()`: the content of a
 * pass-through message with what=101, and the first argument of a successful registration with
 * what=100. Any processing of that data happens in that handler, not here.
 */
package in.fenravo.social.mipush;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import common.util.log.Logger;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import in.fenravo.App;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.debug("MIPUSH onCommandResult :" + miPushCommandMessage);
        super.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Logger.debug("MIPUSH onNotificationMessageArrived :" + miPushMessage);
        super.onNotificationMessageArrived(context, miPushMessage);
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Logger.debug("MIPUSH onNotificationMessageClicked :" + miPushMessage);
        super.onNotificationMessageClicked(context, miPushMessage);
    }


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger.debug("MIPUSH onReceivePassThroughMessage is called. " + miPushMessage.toString());
        // A null or empty content string is dropped without notifying the handler.
        String content = miPushMessage.getContent();
        if (!TextUtils.isEmpty(content)) {
            // `Message.obtain()` takes a message from the system's shared pool rather than
            // allocating a new one.
            Message message = Message.obtain();
            message.obj = content;
            message.what = 101;
            App.getMessageHandler().sendMessage(message);
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.debug("MIPUSH onReceiveRegisterResult :" + miPushCommandMessage);
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Holds the first command argument, or null when there are no arguments; in that case a
        // successful registration forwards a null `obj`.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            // The handler is notified only when the result code is 0.
            if (miPushCommandMessage.getResultCode() == 0L) {
                Message message = Message.obtain();
                message.obj = cmdArg1;
                message.what = 100;
                App.getMessageHandler().sendMessage(message);
                log = "register_success";
            } else {
                // The argument is cleared on failure, so the log line below shows it only after a
                // successful registration.
                cmdArg1 = "";
                log = "register_fail";
            }
        } else {
            // For commands other than `"register"`, only the reason is logged and nothing is
            // forwarded.
            log = miPushCommandMessage.getReason();
            cmdArg1 = "";
        }
        Logger.info("MIPUSH onReceiveRegisterResult log:" + log + ",  " + cmdArg1);
    }

}
