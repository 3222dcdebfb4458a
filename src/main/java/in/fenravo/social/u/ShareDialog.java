/*
 * Offers buttons that share a ready media file, given by its full path, to several apps, choosing
 * the route by the item type in ShareInfo. Some buttons go through SocialUtil helpers, and others
 * build an ACTION_SEND intent in shareToPackage. For one button, certain types send text or a link
 * instead of the file. Every click, handled or not, ends by dismissing the dialog, which also
 * drops the activity reference.
 */
package in.fenravo.social.u;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialUtil;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;

import java.io.File;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private BaseActivity activity;

    private ShareInfo shareInfo;
    private String imagePath;

    private ImageView whatsappButton;
    private ImageView facebookButton;
    private ImageView instagramButton;
    private ImageView messengerButton;
    private ImageView moreShareButton;
    private TextView closeButton;

    public ShareDialog(Context context, String fullPath, ShareInfo shareInfo) {
        this(context, R.style.ee);
        // Only this constructor sets imagePath and shareInfo. They are assigned after the chained
        // constructor has built the views; the two-argument form leaves both null.
        imagePath = fullPath;
        this.shareInfo = shareInfo;
    }

    public ShareDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.d3);

        // The context must be a BaseActivity.
        activity = (BaseActivity) context;
        initViews();
    }

    private void initViews() {
        whatsappButton = (ImageView) findViewById(R.id.a63);
        whatsappButton.setOnClickListener(this);
        facebookButton = (ImageView) findViewById(R.id.a5y);
        facebookButton.setOnClickListener(this);
        instagramButton = (ImageView) findViewById(R.id.a5z);
        instagramButton.setOnClickListener(this);
        messengerButton = (ImageView) findViewById(R.id.a60);
        messengerButton.setOnClickListener(this);
        moreShareButton = (ImageView) findViewById(R.id.a61);
        moreShareButton.setOnClickListener(this);
        closeButton = (TextView) findViewById(R.id.a69);
        closeButton.setOnClickListener(this);
    }

    private void shareLink(Context context) {
        // A fresh ShareInfo carries just the URL, content and shareType 1, so the dialog's own
        // shareInfo is left unchanged.
        ShareInfo shareInfo = new ShareInfo();

        String url;
        // An empty param falls back to AppConstants.quizUrl. Otherwise the base URL is switched
        // from http: to https: and "/quiz.html?quiz_id=" plus the param is appended; param 42 ends
        // in quiz_id=42.
        if (TextUtils.isEmpty(this.shareInfo.getParam())) {
            url = AppConstants.quizUrl;
        } else {
            url = AppConstants.baseUrl.replace("http:", "https:") + "/quiz.html?quiz_id=" + this.shareInfo.getParam();
        }

        String content;
        if (!TextUtils.isEmpty(this.shareInfo.getContent())) {
            // The caret is escaped because split takes a regular expression. Only the text before
            // the first caret is kept: "abc^def" gives "abc", and text with no caret stays whole.
            String split[] = this.shareInfo.getContent().split("\\^");
            content = split[0];
        } else {
            content = "";
        }

        shareInfo.setUrl(url);
        shareInfo.setContent(content);
        shareInfo.setShareType(1);

        SocialUtil.shareToWhatsApp(context, shareInfo);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        activity = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a63:
                // This button first requires that package to be installed. Type 12 then shares
                // text, type 13 shares a link, and other types send the file.
                if (CommonUtils.isPackageInstalled(getContext(), "com.whatsapp")) {
                    if (shareInfo.getFenravoType() == 12) {
                        shareAsText(getContext());
                    }
                    else if(shareInfo.getFenravoType()==13){
                        shareLink(getContext());
                    }
                    else {
                        SocialUtil.shareByWhatsApp(activity, shareInfo, imagePath);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.a5y:
                // Type 3 uses the generic intent with a fixed package instead of a SocialUtil
                // helper.
                if (shareInfo.getFenravoType() == 3) {
                    shareToPackage("com.facebook.katana");
                } else {
                    SocialUtil.shareByFacebook(activity, shareInfo, imagePath);
                }
                break;
            case R.id.a5z:
                SocialUtil.shareByInstagram(activity, shareInfo, imagePath);
                break;
            case R.id.a60:
                shareToPackage("com.facebook.orca");
                break;
            case R.id.a61:
                shareToPackage(null);
                break;
        }

        // Runs after every button, including the close button, whose only effect is this.
        dismiss();
    }

    private void shareToPackage(String packageName) {
        // A named package must be installed; otherwise a toast shows and nothing is sent. Passing
        // null skips both the check and the package restriction, so any app that handles
        // ACTION_SEND can receive it.
        if (packageName != null) {
            if (!CommonUtils.isPackageInstalled(getContext(), packageName)) {
                Toast.makeText(getContext(), R.string.messenger_no_install, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(packageName))
            share.setPackage(packageName);


        if (shareInfo.getFenravoType() == 5) {
            share.setType("video/*");
        } else {
            share.setType("image/*");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", new File(imagePath));
            share.putExtra(Intent.EXTRA_STREAM, uriForFile);
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }

        // If no app handles the intent, startActivity throws ActivityNotFoundException.
        getContext().startActivity(share);
    }

    private void shareAsText(Context context) {
        // The share text is the template filled with the https base, "/gp/diyshare/" and the link
        // id from SocialManager. The file at imagePath is sent along with it.
        String shareText = String.format(getContext().getString(R.string.template_share_text), AppConstants.baseUrl.replace("http:", "https:") + "/gp/diyshare/" + SocialManager.getInstance().getLinkId());
        SocialUtil.shareImageWithText(context, imagePath, shareText, 4, false);
    }
}
