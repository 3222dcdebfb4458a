/*
 * Shows the love-test result for two names passed in as arguments. A score taken from the names'
 * byte lengths is counted up on screen over six seconds, and the description, share, again and
 * back controls are revealed only when that animation ends. ScoreEvaluator drives both the number
 * and the heart pulse. Sharing draws the result layout into an image in app storage and sends it
 * to WhatsApp, adding the update package when the config's first version record asks for an
 * upgrade hint.
 */
package in.fenravo.ui.lovetest;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.Config;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.ShareUtils;
import in.fenravo.widget.FenravoAdCardLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class LoveTestResultFragment extends BaseFragment {
    private View rootView;
    private ImageView backButton;
    private ImageView heartImage;
    private LinearLayout shareLayout;
    private TextView scoreText;
    private TextView name1Text;
    private TextView name2Text;
    private TextView resultText;
    private TextView againButton;

    private String name1;
    private String name2;

    private int score;
    private int resultRes;

    private ValueAnimator scoreAnimator;

    /**
     * Splits the animation at fraction 0.5. The first half counts from the start value up to
     * targetScore, and the second half counts from targetScore to the end value and starts the
     * heart pulse.
     */
    class ScoreEvaluator implements TypeEvaluator<Integer> {
        private final int targetScore;

        public ScoreEvaluator(int score) {
            targetScore = score;
        }

        // fraction: 当前的执行百分比  [0, 1]
        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            // 返回当前动画的进度值,介于最小值和最大值之间
            if (fraction < 0.5f) {
                // With targetScore 75 and start value 0, fraction 0.25 gives 0 + (int)(0.5 * 75) =
                // 37. As the fraction nears 0.5 the value approaches 75.
                return startValue + (int) (fraction / 0.5f * targetScore);
            } else {
                // The null check keeps the pulse from being restarted on every frame, because once
                // it is set it stays attached to the view.
                if (heartImage.getAnimation() == null) {
                    ScaleAnimation animation = new ScaleAnimation(
                            1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // The first run plus 15 repeats make 16 passes of 200 ms, about 3.2 s. In
                    // reverse mode the heart grows and then shrinks back.
                    animation.setRepeatCount(15);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setDuration(200);
                    heartImage.setAnimation(animation);
                    animation.start();
                }
                // With an end value of 88, fraction 0.75 gives (int)(0.5 * 13) + 75 = 81, and
                // fraction 1 gives exactly 88. Every score from calculateScore is at least 80, so
                // this half always counts upward.
                return (int) (((fraction - 0.5f) / 0.5f) * (endValue - targetScore)) + targetScore;
            }
        }
    }

    // The score is picked from the total byte length of both trimmed names
    private int calculateScore() {
        // getBytes uses the platform default charset, which on Android is UTF-8, so non-ASCII
        // letters count as several bytes. For example, "Anna" and "Tom" give 4 + 3 = 7, so the
        // remainder is 7 and the score is 86.
        final int total = name1.trim().getBytes().length + name2.trim().getBytes().length;
        int remainder = total % 10;
        switch (remainder) {
            case 0:
                resultRes = R.string.love_rate_describe100;
                return 100;
            case 1:
                resultRes = R.string.love_rate_describe96;
                return 96;
            case 2:
                resultRes = R.string.love_rate_describe88;
                return 88;
            case 3:
                // Remainders 3, 8 and 9 share one description string but return different scores:
                // 83, 80 and 81.
                resultRes = R.string.love_rate_describe_less_than_83;
                return 83;
            case 4:
                resultRes = R.string.love_rate_describe90;
                return 90;
            case 5:
                resultRes = R.string.love_rate_describe98;
                return 98;
            case 6:
                resultRes = R.string.love_rate_describe93;
                return 93;
            case 7:
                resultRes = R.string.love_rate_describe86;
                return 86;
            case 8:
                resultRes = R.string.love_rate_describe_less_than_83;
                return 80;
            case 9:
                resultRes = R.string.love_rate_describe_less_than_83;
                return 81;
            default:
                // The total is never negative, so the remainder is always 0 to 9 and this branch
                // is not reached.
                return 0;
        }
    }

    private ConstraintLayout captureLayout;
    private FenravoAdCardLayout adCard;

    /**
     * Runs on every onCreateView. It sets the names, recomputes the score and resultRes, and
     * builds and starts a new score animation.
     */
    private void bindViews(View view) {
        backButton = view.findViewById(R.id.us);
        heartImage = view.findViewById(R.id.uo);
        shareLayout = view.findViewById(R.id.uq);
        scoreText = view.findViewById(R.id.ul);
        name1Text = view.findViewById(R.id.uj);
        name2Text = view.findViewById(R.id.uk);
        resultText = view.findViewById(R.id.un);
        againButton = view.findViewById(R.id.ur);
        captureLayout = view.findViewById(R.id.uv);
        adCard = view.findViewById(R.id.y9);

        shareLayout.setOnClickListener(v -> {
            shareResult();
            CommonUtils.logEvent("Love_test_share", getActivity());
        });
        name1Text.setText(name1);
        name2Text.setText(name2);
        // This must run before the animator is built, because the score becomes the animator's end
        // value and resultRes is read when the animation ends.
        score = calculateScore();

        // Back here only navigates up in the graph and does not call
        // LoveTestActivity.onBackPressed, so FenravoActivity is not started.
        backButton.setOnClickListener(v -> NavHostFragment.findNavController(this).navigateUp());
        againButton.setOnClickListener(v -> {
            // The new LoveTestActivity gets no enter_mode, so pressing back there will not open
            // FenravoActivity.
            final Intent intent = new Intent(getContext(), LoveTestActivity.class);
            startActivity(intent);
            CommonUtils.logEvent("Love_test_again", getActivity());
            if (getActivity() != null) {
                // Finishing this activity leaves the new LoveTestActivity in its place, so back
                // from it does not return to this result.
                getActivity().finish();
            }
        });

        // 75 is the value the evaluator reaches at the halfway point. The start 0 and the end
        // score are boxed and passed to evaluate as Integers.
        scoreAnimator = ValueAnimator.ofObject(new ScoreEvaluator(75), 0, score);
        // getAnimatedValue returns the Integer that the evaluator produced for this frame.
        scoreAnimator.addUpdateListener(animation -> scoreText.setText(String.valueOf(animation.getAnimatedValue())));
        scoreAnimator.setDuration(6000);
        scoreAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // resultRes is a string resource id, so setText looks up the description that
                // calculateScore chose.
                resultText.setText(resultRes);
                resultText.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                againButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                // The ad card is set up only after the count-up ends, together with the other
                // controls.
                adCard.setFineAdId("0379");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        scoreAnimator.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, because bindViews needs both names to fill
        // the texts and compute the score.
        if (getArguments() != null) {
            name1 = getArguments().getString("extra_love_test_name_1");
            name2 = getArguments().getString("extra_love_test_name_2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ep, container, false);
        }
        bindViews(rootView);
        return rootView;
    }

    /**
     * Draws the view onto a white-filled bitmap of the view's current size, so transparent areas
     * come out white. The view must already be laid out, because a zero width or height makes
     * createBitmap throw.
     */
    private Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, AppConstants.imageConfig);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.layout(0, 0, width, height);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Capture, save and share run in that order. The plain WhatsApp share is used when there is no
     * update package path, no config or no version records. Otherwise the first record decides,
     * and only a display-upgrade-hint value of 1 attaches the package.
     */
    private void shareResult() {
        final Bitmap targetBitmap = captureView(captureLayout);
        if (targetBitmap != null) {
            final String shareImgPath = saveBitmap(getContext(), targetBitmap, "love_share.jpg");
            if (!TextUtils.isEmpty(shareImgPath)) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).setPendingUrl("Love_test_share_success");
                }
                final Config config = App.getInstance().getConfig();
                if (TextUtils.isEmpty(App.getInstance().getUpdateApkPath()) || config == null || config.getVersionSimpleRecords() == null) {
                    shareToWhatsApp(shareImgPath);
                } else {
                    final List<Config.VersionSimpleRecord> versionRecords = config.getVersionSimpleRecords();
                    if (versionRecords == null || versionRecords.isEmpty()) {
                        // With an empty record list nothing is shared, although the image has
                        // already been saved.
                        return;
                    }

                    final Config.VersionSimpleRecord record = versionRecords.get(0);
                    if (record.getDisplayUpgradeHint() == 1) {
                        shareToWhatsAppWithUser(shareImgPath);
                    } else {
                        shareToWhatsApp(shareImgPath);
                    }
                }
            }
        }
    }

    /**
     * Works like shareToWhatsApp but adds the update package as a second path and sends both with
     * shareMultiple. The share text ends with the link id from SocialManager.
     */
    private void shareToWhatsAppWithUser(String imagePath) {
        final ShareUtils.Builder shareBuilder = new ShareUtils.Builder();
        shareBuilder.setText(getString(R.string.love_share_text) + SocialManager.getInstance().getLinkId());
        shareBuilder.setPath(imagePath);
        shareBuilder.setAuthority(getActivity().getPackageName() + ".fileProvider");
        shareBuilder.setForResult(true);
        shareBuilder.setTargetPackage("com.whatsapp");
        shareBuilder.setFallbackCallback(v -> Toast.makeText(getContext(), R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show());
        // Both share variants use request code 11009, so a result handler cannot tell them apart
        // by the code alone.
        shareBuilder.setRequestCode(11009);
        shareBuilder.addPath(App.getInstance().getUpdateApkPath());
        shareBuilder.build().shareMultiple(getActivity());
    }

    private void shareToWhatsApp(String imagePath) {
        final ShareUtils.Builder shareBuilder = new ShareUtils.Builder();
        shareBuilder.setText(getString(R.string.love_share_text) + SocialManager.getInstance().getLinkId());
        shareBuilder.setPath(imagePath);
        shareBuilder.setAuthority(getActivity().getPackageName() + ".fileProvider");
        shareBuilder.setForResult(true);
        shareBuilder.setTargetPackage("com.whatsapp");
        shareBuilder.setFallbackCallback(v -> Toast.makeText(getContext(), R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show());
        shareBuilder.setRequestCode(11009);
        shareBuilder.build().share(getActivity());
    }


    /**
     * Writes the bitmap into an images folder under the app's internal files directory, replacing
     * any file of the same name. It returns the absolute path, or null if an IOException is
     * thrown.
     */
    public static String saveBitmap(Context ctx, Bitmap bitmap, String fileName) {
        File imagesDir = new File(ctx.getFilesDir().getAbsolutePath(), "images");
        Logger.i("saveBitmap " + imagesDir.getAbsolutePath());
        if (!imagesDir.exists()) {
            // mkdir creates only the last level, which is enough because getFilesDir returns a
            // directory that already exists.
            imagesDir.mkdir();
        }
        File image = new File(imagesDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(image);
            boolean success = bitmap.compress(Bitmap.CompressFormat.WEBP, 90, fos);
            if (success) {
                fos.flush();
                fos.close();
            }
            return image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the animator stops further frame updates. Animator.cancel also calls
        // onAnimationEnd, so the end listener runs once more. The heart pulse is a view animation
        // separate from the animator, so it is cancelled on its own.
        if (scoreAnimator != null) {
            scoreAnimator.cancel();
        }
        if (heartImage != null && heartImage.getAnimation() != null) {
            heartImage.getAnimation().cancel();
        }
    }
}
