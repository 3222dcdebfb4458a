/*
 * Builds the whole dialog in code, once, when it is constructed: a white vertical card holding a
 * round avatar, the name line, a fixed "invited you" line and an OK text that closes the dialog.
 * The inviter field is final and is read only in initViews, so what the dialog shows is fixed at
 * construction.
 */
package in.fenravo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;

/**
 * Tells a newly installed user who invited them: the inviter's round avatar and nickname (stored in
 * fenravo_prefs/fenravo_inviter_info when the install referrer was resolved) and an OK button that
 * closes the dialog. A null user shows the placeholder avatar and no name.
 */
public class InviterDialog extends Dialog {

    private final BaseUser inviter;

    public InviterDialog(Activity activity, BaseUser inviter) {
        super(activity, R.style.ee);
        this.inviter = inviter;
        // initViews reads inviter, so the field has to be assigned before this call.
        initViews();
    }

    private void initViews() {
        float density = getContext().getResources().getDisplayMetrics().density;
        // 24dp converted to pixels. At density 2.0 this gives 48 px. The card's bottom edge, the
        // gap above the name and the OK button's top and bottom padding use half of it, 24 px.
        int padding = (int) (24 * density);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The corner radius is 8dp, scaled by the same density as the padding.
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        int avatarSize = (int) (64 * density);
        CircleImageView avatarView = new CircleImageView(getContext());
        content.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        // A null inviter and an empty image URL both show the placeholder drawable directly,
        // without starting a load. Otherwise the loader is given that same drawable as well.
        String avatarUrl = inviter == null ? null : inviter.getUserImage();
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageResource(R.drawable.i4);
        } else {
            MediaLoader.loadBitmap(getContext(), avatarView, avatarUrl, null, R.drawable.i4);
        }

        TextView nameView = new TextView(getContext());
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setGravity(Gravity.CENTER);
        nameView.setPadding(0, padding / 2, 0, 0);
        String nickName = inviter == null ? null : inviter.getNickName();
        // A null or empty nickname leaves the name line blank, but the line still takes its place
        // in the card.
        nameView.setText(TextUtils.isEmpty(nickName) ? "" : nickName);
        content.addView(nameView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView messageView = new TextView(getContext());
        messageView.setTextColor(Color.GRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText("invited you");
        content.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView okButton = new TextView(getContext());
        okButton.setText(android.R.string.ok);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        okButton.setGravity(Gravity.CENTER);
        okButton.setPadding(padding, padding / 2, padding, padding / 2);
        // OK only dismisses. Nothing is reported back to the activity that showed the dialog.
        okButton.setOnClickListener(v -> dismiss());
        content.addView(okButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        // A tap outside the card closes the dialog just as OK does.
        setCanceledOnTouchOutside(true);
    }
}
