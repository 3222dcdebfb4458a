/*
 * Shows a profile card for one user. Tapping invite turns that card into a shared image with an
 * invite link. bindUser fills the text fields and starts loading the avatar, and a loaded avatar
 * bitmap also becomes the card's blurred background. On invite, the card view is drawn into a
 * bitmap and written as a JPEG to the picture directory. The file and a message ending in the link
 * are then handed to SocialUtil with the owning activity, after which the dialog closes and an
 * event is logged. The constructor rejects any context that is not an Activity, because sharing
 * needs one.
 */
package in.fenravo.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseActivity;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Account;
import in.fenravo.gp.R;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InviteDialog extends Dialog implements View.OnClickListener {

  /**
   * Set only when the avatar load returns a Bitmap, and used as the source for the blurred card
   * background.
   */
  private Bitmap shareBitmap;
  private Activity ownerActivity;

  private ImageView verifiedIcon;
  private ImageView genderIcon;

  private View shareCardView;
  private CircleImageView avatarView;
  private TextView nicknameView;
  private TextView signatureView;
  private TextView followingCountView;
  private TextView followerCountView;
  private TextView postCountView;
  private TextView topicCountView;
  private View closeButton;
  private View inviteButton;

  private Account account;

  public InviteDialog(Context context, boolean bg) {
    this(context, R.style.ee);
  }

  /**
   * Throws before any view is created if the context is not an Activity, so ownerActivity is never
   * null afterwards.
   */
  public InviteDialog(Context context, int themeResId) {
    super(context, themeResId);
    if (!(context instanceof Activity)) {
      throw new RuntimeException(
          "param context must be a activity, otherwise login callback do not work");
    }
    ownerActivity = (Activity) context;
    initViews();
  }

  /**
   * An empty or null URL gives the fixed color c9 and the drawable nt with no loading. Otherwise
   * the load is asynchronous. A Bitmap result blurs into the card background, another resource
   * type leaves the background unchanged, and a failure falls back to color c9.
   */
  private void loadAvatar(String imgUrl) {
    if (TextUtils.isEmpty(imgUrl)) {
      shareCardView
          .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c9));
      avatarView.setImageResource(R.drawable.nt);
    } else {
      MediaLoader.loadBitmap(getContext(), avatarView, imgUrl,
          new MediaLoader.LoadCallback() {
            @Override
            public void onLoaded(Rect rect, Object resource) {
              Logger.d("loadSucessed  resource:" + resource);
              if (resource instanceof Bitmap) {
                shareBitmap = (Bitmap) resource;
                CommonUtils.setBlurBackground(shareCardView, shareBitmap);
              }
            }

            @Override
            public void onLoadFailed() {
              Logger.d("loadFail:");
              shareCardView.setBackgroundColor(
                  ContextCompat.getColor(getContext(), R.color.c9));
            }
          }, R.drawable.nt);
    }
  }

  private void initViews() {
    // Must come before the findViewById calls below, which would otherwise return null.
    setContentView(R.layout.cj);

    shareCardView = findViewById(R.id.abp);
    avatarView = (CircleImageView) findViewById(R.id.abu);
    verifiedIcon = (ImageView) findViewById(R.id.ad5);
    nicknameView = (TextView) findViewById(R.id.abn);
    genderIcon = (ImageView) findViewById(R.id.abj);
    avatarView = (CircleImageView) findViewById(R.id.abu);

    followingCountView = (TextView) findViewById(R.id.l1);
    followerCountView = (TextView) findViewById(R.id.lr);
    signatureView = (TextView) findViewById(R.id.acz);
    postCountView = (TextView) findViewById(R.id.zc);
    topicCountView = (TextView) findViewById(R.id.a_h);

    inviteButton = findViewById(R.id.qw);
    closeButton = findViewById(R.id.qx);

    inviteButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);

    SkinManager.getInstance().injectSkin(findViewById(R.id.r2));
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()){
      // The share runs before dismiss, so the card is drawn while the dialog is still on screen.
      case R.id.qw:
        //invite
        shareToWhatsApp(SocialManager.getInstance().getLinkId());
        dismiss();
        CommonUtils.logEvent("profile_invite", getContext());
        break;
      case R.id.qx:
        dismiss();
        break;
    }
  }

  /**
   * If either argument is null, nothing is bound and the previous contents stay. All four counts
   * pass through CommonUtils.formatNumber. This method only ever makes the verified icon visible;
   * it never hides it.
   */
  public void bindUser(UserInfo userInfo, Account account) {
    if (userInfo != null && account != null) {
      this.account = account;
      this.loadAvatar(userInfo.getUserImage());
      nicknameView.setText(userInfo.getNickName());

      followingCountView.setText(CommonUtils.formatNumber(this.account.getFans()));
      followerCountView.setText(CommonUtils.formatNumber(this.account.getFollows()));
      topicCountView.setText(CommonUtils.formatNumber(this.account.getLabels()));
      postCountView.setText(CommonUtils.formatNumber(this.account.getInjoys()));

      if (AppConstants.isVerifiedLevel(userInfo.getIsVerified())) {
        verifiedIcon.setVisibility(View.VISIBLE);
      }

      if (!TextUtils.isEmpty(userInfo.getSignature())) {
        signatureView.setText(userInfo.getSignature());
        signatureView.setVisibility(View.VISIBLE);
      } else {
        signatureView.setVisibility(View.GONE);
      }

      // Gender 1 picks l8, 0 picks jg, and any other value, including negatives, picks jj.
      int gender = userInfo.getGender();
      if (gender == 1) {
        genderIcon.setImageResource(R.drawable.l8);
      } else if (gender == 0) {
        genderIcon.setImageResource(R.drawable.jg);
      } else {
        genderIcon.setImageResource(R.drawable.jj);
      }
    }
  }

  /**
   * Stops silently if the capture returns null, and skips the share if saving fails. The bitmap is
   * recycled once the file is written, since only the file path is used after that. String.replace
   * changes every "http" in the base URL, so a base beginning "http:" becomes "https:" before the
   * path and link id are appended.
   */
  private void shareToWhatsApp(String inviteCode) {
    Bitmap bitmap = captureView(shareCardView);
    if (bitmap != null) {
      String imagePath = saveBitmap(bitmap);
      bitmap.recycle();
      Logger.d("inviteByWhatsApp imagePath:" + imagePath);
      StringBuilder builder = new StringBuilder()
          .append(getContext().getResources().getString(R.string.whatsapp_share))
          .append(AppConstants.baseUrl.replace("http", "https") + "/gp/followinvite/" +
              SocialManager.getInstance().getLinkId());
      if (imagePath != null) {
        if (ownerActivity instanceof BaseActivity) {
          ((BaseActivity) ownerActivity).setPendingUrl("profile_invite_WhatsApp");
        }
        SocialUtil.shareImageWithText(ownerActivity, imagePath, builder.toString(),
            4, false);
      }
    }
  }

  /**
   * Uses the view's current width and height. For a view that has not been laid out those are 0,
   * createBitmap throws IllegalArgumentException, and this returns null. If drawing throws after
   * the bitmap exists, that bitmap is still returned.
   */
  public Bitmap captureView(View view) {
    Bitmap bitmap = null;
    try {
      bitmap = Bitmap.createBitmap(view.getWidth(),
          view.getHeight(), AppConstants.imageConfig);
      if (bitmap != null) {
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
      }
    } catch (Exception e) {
      common.util.log.Logger.error(e);
    }
    return bitmap;
  }

  /**
   * mkdir creates only the last path segment. The file name is seconds since the epoch, so
   * 12345678 ms gives "12345.jpg", and two saves within the same second write the same file.
   * Writes JPEG at quality 90 and returns null on IOException.
   */
  public String saveBitmap(Bitmap bitmap) {
    File directory = new File(StoragePaths.pictureDir);

    if (!directory.exists()) {
      directory.mkdir();
    }

    File imageFile = new File(
        StoragePaths.pictureDir + "/" + String.valueOf(System.currentTimeMillis() / 1000) + ".jpg");
    try {
      FileOutputStream imgOut = new FileOutputStream((imageFile));
      if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, imgOut)) {
        imgOut.flush();
        imgOut.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }

    return imageFile.getAbsolutePath();
  }
}
