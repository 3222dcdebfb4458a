/*
 * Final page of a quiz: shows the user's result and offers ways to share it. newInstance sets the
 * QuizDetail once, while the QuizResult arrives later as an EventBus MessageEvent with id 13,
 * which fills the image and description. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy, so results posted outside that span are not received. The Facebook and
 * WhatsApp buttons build a ShareInfo through share, the round button posts the result as an in-app
 * item through sendFenravo, and the detail button reopens the quiz and finishes this activity.
 */
package in.fenravo.ui.quiz;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizResult;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.widget.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuizResultFragment extends BaseContentFragment implements View.OnClickListener {

    private ImageView quizImage;
    private CardView shareCard;
    private TextView titleView;
    private ImageView whatsappButton;
    private ImageView facebookButton;
    private CircleImageView fenravoButton;
    private TextView detailButton;
    private ImageView backButton;

    private QuizDetail quizDetail;
    private QuizResult quizResult;

    /**
     * Set when a post starts and never cleared in this class, so one fragment posts at most one
     * result.
     */
    private boolean sending = false;

    /**
     * Stores the detail straight into the field; share and onClick read quizDetail without null
     * checks, so a non-null detail is expected.
     */
    public static QuizResultFragment newInstance(QuizDetail quizDetail) {
        QuizResultFragment fragment = new QuizResultFragment();
        fragment.quizDetail = quizDetail;
        return fragment;
    }

    // shareType 1 is Facebook, 4 is WhatsApp
    private void share(int shareType) {
        // Nothing is shared until the result event has arrived, since the share link needs the
        // result id.
        if (quizResult == null) {
            return;
        }

        ShareInfo info = new ShareInfo();

        // The base url is switched to https and the link carries the quiz id and result id as
        // quiz_id and share_id; for quiz 5 and result 9 the query is quiz_id=5&share_id=9.
        info.setContent(quizDetail.getShareText()
            + "\n"
            + AppConstants.baseUrl.replace("http://", "https://")
            + "/quiz.html?quiz_id=" + quizDetail.getId() + "&share_id=" + quizResult.getId()
            + "\n\n\uD83D\uDCF2Hey, I am enjoying Injoy App, the funniest Indian App, download it to follow me. \uD83D\uDC47\uD83D\uDC47\uD83D\uDC47 \n");
        info.setUrl(AppConstants.baseUrl.replace("http://", "https://") + "/gp/quizinvite/" + quizDetail.getId());
        // The ShareInfo type is always SHARE_TYPE_WEBVIEW. The target channel is chosen by the
        // shareType argument passed to SocialManager below.
        info.setShareType(ShareInfo.SHARE_TYPE_WEBVIEW);

        // Only WhatsApp shares record a pending key on the host activity, and the cast expects
        // that host to be a BaseActivity.
        if (shareType == 4) {
            ((BaseActivity) getActivity()).setPendingUrl("Quiz_share_whatsapp_success");
        }

        SocialManager.getInstance().share(getActivity(), shareType, info);
    }

    @Override
    protected int getLayoutId() { return R.layout.f4; }

    @Override
    protected void initViews() {
        // Every button uses this fragment as its click listener, and onClick tells them apart by
        // view id.
        quizImage = (ImageView) contentView.findViewById(R.id.a0a);
        shareCard = (CardView) contentView.findViewById(R.id.eb);
        titleView = (TextView) contentView.findViewById(R.id.a0_);
        whatsappButton = (ImageView) contentView.findViewById(R.id.a0d);
        whatsappButton.setOnClickListener(this);
        facebookButton = (ImageView) contentView.findViewById(R.id.a0b);
        facebookButton.setOnClickListener(this);
        fenravoButton = (CircleImageView) contentView.findViewById(R.id.a0c);
        fenravoButton.setOnClickListener(this);
        detailButton = (TextView) contentView.findViewById(R.id.a08);
        detailButton.setOnClickListener(this);
        backButton = (ImageView) contentView.findViewById(R.id.a09);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }

    /**
     * Events with another id or payload type are only logged. A later id-13 event replaces the
     * stored result and redraws the image and text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        Logger.i("QuizResultFragment handleEvent " + event);

        // message id 13 carries the quiz result
        if (event.getMessageId() == 13 && event.obj instanceof QuizResult) {
            this.quizResult = (QuizResult) event.obj;
            MediaLoader.loadBitmap(getContext(), quizImage, quizResult.getResultImage(), null, CommonUtils.nextCommentColor());
            titleView.setText(quizResult.getDescription());
        }
    }

    @Override
    public void onClick(View view) {
        // Each share button shares first and then logs an analytics event with the quiz id; the
        // round button logs its event even when no result has arrived and nothing is sent.
        switch (view.getId()) {
            case R.id.a08:
                // Opens the quiz's detail screen afresh and finishes the current activity.
                QuizDetailActivity.start(getContext(), quizDetail.getId());
                getActivity().finish();
                break;
            case R.id.a09:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.a0b: {
                share(1);

                Bundle bundle = new Bundle();
                bundle.putInt("quiz_id", quizDetail.getId());
                CommonUtils.logEventWithBundle("Quiz_share_fb", getContext(), bundle);
            }
            break;

            case R.id.a0c: {
                if (quizResult != null){
                    sendFenravo(String.valueOf(quizResult.getResultId()));
                }

                Bundle bundle = new Bundle();
                bundle.putInt("quiz_id", quizDetail.getId());
                CommonUtils.logEventWithBundle("Quiz_share_fenravo", getContext(), bundle);
            }
            break;

            case R.id.a0d: {
                share(4);

                Bundle bundle = new Bundle();
                bundle.putInt("quiz_id", quizDetail.getId());
                CommonUtils.logEventWithBundle("Quiz_share_whatsapp", getContext(), bundle);
            } break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * resultId, as a string, is sent as the item's param. A user who is not logged
     * in gets the login options, and sending stays false.
     */
    private void sendFenravo(String resultId) {
        if (!SocialManager.getInstance().isLoggedIn()) {
            SocialOptionsDialog mOptionsDialog = new SocialOptionsDialog(getActivity(), false);
            mOptionsDialog.setPromptSettings(false);
            mOptionsDialog.show();
            return;
        }

        // A tap while a post is in flight, or after one, does nothing.
        if (sending) {
            return;
        }
        sending = true;

        // The item is typed 13 and authored by the current account; the success and failure
        // callbacks only show a toast, and only while the fragment still has a context.
        FenravoItemVo vo = new FenravoItemVo();
        vo.setFenravoType(13);
        vo.setAuthorId(SocialManager.getInstance().getAccountId());
        vo.setParam(resultId);

        App.getInstance().getSettings().uploadJoke(vo)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> {
                Logger.i("createJoke " + result);
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Fenravo sent successfully.", Toast.LENGTH_SHORT).show();
                }
            }, throwable -> {
                Logger.w("createJoke error " + throwable.getLocalizedMessage());
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Fenravo sent failed.", Toast.LENGTH_SHORT).show();
                }
            });
    }
}
