/*
 * Constraint layout showing an inviter's avatar, name and invite line. The views are looked up
 * once after inflation, with the invite line prefilled with a default name. bindUser then fills in
 * the given user's image and nickname.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;

public class UserInviteInfoLayout extends ConstraintLayout {

    private ImageView avatarView;
    private TextView nameView;
    private TextView inviteInfoView;

    public UserInviteInfoLayout(Context context) {
        this(context, null);
    }

    public UserInviteInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        avatarView = findViewById(R.id.r0);
        nameView = findViewById(R.id.r1);
        inviteInfoView = findViewById(R.id.qy);
        // Default text shown before any user is bound. bindUser overwrites it.
        inviteInfoView.setText(String.format(getContext().getString(R.string.user_invite_info), "Fenravo Official"));
        // The skin is applied once at inflation.
        SkinManager.getInstance().injectSkin(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookup happens here because the child views exist only after inflation finishes.
        bindViews();
    }

    public void bindUser(BaseUser owner) {
        // A null owner leaves the default text and the empty avatar in place.
        if (owner == null) {
            return;
        }
        MediaLoader.loadPlaceholderBitmap(getContext(), avatarView, owner.getUserImage(), null);
        nameView.setText(owner.getNickName());
        inviteInfoView.setText(String.format(getContext().getString(R.string.user_invite_info), owner.getNickName()));
    }
}
