/*
 * Shows a dialog about unread messages, worded for one message or for count of them. One button
 * opens the message screen, a confirm button dismisses and then notifies the listener, and a close
 * view only dismisses.
 */
package in.fenravo.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import in.fenravo.gp.R;
import in.fenravo.ui.message.FenravoMessageActivity;

public class RemindDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private Context context;
    private ConfirmListener listener;
    private TextView messageButton;
    private TextView messageText;
    private TextView confirmButton;
    private int count;

    public RemindDialog(Context context, ConfirmListener listener, int count) {
        // Theme 0 lets Dialog use the default dialog theme of the context.
        this(context, 0, listener, count);
    }

    public RemindDialog(Context context, int themeResId, ConfirmListener listener, int count) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.count = count;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.cs);
        messageButton = (TextView) findViewById(R.id.is);
        confirmButton = (TextView) findViewById(R.id.ip);
        messageText = (TextView) findViewById(R.id.iv);
        findViewById(R.id.iu).setOnClickListener(v -> dismiss());

        // A count of 1 uses a fixed singular message; any other count, including 0, is formatted
        // into the plural text, so 3 gives that text with 3.
        if (count == 1) {
            messageText.setText(R.string.miss_1_message);
        } else {
            messageText.setText(String.format(getContext().getString(R.string.app_message_text), count));
        }

        messageButton.setOnClickListener(view -> {
            // An FenravoActivity host is told setMessageCount(0) before the message screen opens. The
            // dialog is then dismissed.
            if (context != null && context instanceof FenravoActivity) {
                ((FenravoActivity) context).setMessageCount(0);
            }
            Intent intent = new Intent(getContext(), FenravoMessageActivity.class);
            getContext().startActivity(intent);
            dismiss();
        });

        confirmButton.setOnClickListener(view -> {
            // Dismiss is called first, so the listener runs after the dialog has been asked to
            // close.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }
}
