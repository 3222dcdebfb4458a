/*
 * Shows the fortune for the face number passed by the scan screen. When a number is present, two
 * independent requests run: a horoscope list and a lucky number. Each one fills its own layout on
 * the main thread, makes it visible, and only then gives its ad card an id. Separately, a
 * "co_link" intent extra that starts with "facefortune" is split into an id and a type and
 * reported to the server.
 */
package in.fenravo.ui.facefortune;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.sdk.core.collect.device.DeviceUtils;
import com.orhanobut.logger.Logger;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.DailyFortune;
import in.fenravo.bean.LuckyNumberResult;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.luckynumber.LuckyNumberActivity;
import in.fenravo.ui.patron.PatronActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.FenravoAdCardLayout;

import java.util.List;

public class FaceFortuneResultFragment extends BaseFragment {
    private View rootView;
    private ImageView backButton;
    /**
     * Face number from the arguments; -1 means none was passed, and loading is then skipped.
     */
    private int faceNumber;
    private AppCompatRatingBar firstRatingBar, secondRatingBar, thirdRatingBar, fourthRatingBar;
    private ConstraintLayout resultLayout, luckyNumberLayout;
    private TextView luckyNumberText, luckyNumberDescText, fortuneText;
    private CardView luckyNumberCard, patronCard;
    private FenravoAdCardLayout fortuneAdLayout, luckyNumberAdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logEvent("SelfieFortune_Result_Enter", getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied.
        rootView = inflater.inflate(R.layout.dz, null);
        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.km);
        firstRatingBar = rootView.findViewById(R.id.wo);
        secondRatingBar = rootView.findViewById(R.id.um);
        thirdRatingBar = rootView.findViewById(R.id.m3);
        fourthRatingBar = rootView.findViewById(R.id.eg);
        resultLayout = rootView.findViewById(R.id.i8);
        luckyNumberText = rootView.findViewById(R.id.v6);
        luckyNumberDescText = rootView.findViewById(R.id.v2);
        fortuneText = rootView.findViewById(R.id.i9);
        luckyNumberLayout = rootView.findViewById(R.id.v1);

        fortuneAdLayout = rootView.findViewById(R.id.a20);
        luckyNumberAdLayout = rootView.findViewById(R.id.a21);

        patronCard = rootView.findViewById(R.id.a23);
        // The patron and lucky-number cards each open their own activity directly.
        patronCard.setOnClickListener(view -> startActivity(new Intent(getActivity(), PatronActivity.class)));

        luckyNumberCard = rootView.findViewById(R.id.a22);
        luckyNumberCard.setOnClickListener(view -> startActivity(new Intent(getActivity(), LuckyNumberActivity.class)));

        // Starts a fresh FaceFortuneActivity and finishes this one, the same as the activity's own
        // back handling for this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceFortuneActivity.start(getContext());
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        if (getArguments() != null) {
            // Without arguments the field keeps its default 0, which is not -1, so loading still
            // runs, with 0.
            faceNumber = getArguments().getInt("extra_face_fortune_number", -1);
        }

        if (faceNumber != -1) {
            loadResults();
        }

        // Passing "" always makes handleCoLink read the "co_link" extra from the activity intent.
        handleCoLink("");

        Logger.d("FaceFortuneResultFragment  faceResult:" + faceNumber);
    }

    private void handleCoLink(String coLink) {
        if (TextUtils.isEmpty(coLink)) {
            coLink = getActivity().getIntent().getStringExtra("co_link");
        }
        if (TextUtils.isEmpty(coLink)) return;

        Logger.e("checkAppActive, coLink:" + coLink);
        if (coLink == null || TextUtils.isEmpty(coLink)) return;

        // Example: "facefortune/love/77" becomes "love/77" once "facefortune/" is removed. The
        // last slash is at index 4, so id is "77" and fortuneType is "love". replace removes every
        // "facefortune/" in the string, not only the leading one.
        if (coLink.startsWith("facefortune")) {
            String remainPath = coLink.replace("facefortune/", "");
            int accountId = SocialManager.getInstance().getAccountId();
            // A remaining path without a slash, such as "77", is all id with an empty fortuneType.
            int splitIndex = remainPath.lastIndexOf("/");
            String deviceKey = DeviceUtils.getDeviceId(getContext());
            String id = remainPath.substring(splitIndex + 1);
            String fortuneType = splitIndex == -1 ? "" : remainPath.substring(0, splitIndex);

            // The server's reply is only logged, and errors are logged and otherwise ignored.
            App.getInstance().getDataManager().postAppActive(accountId, deviceKey, id, fortuneType)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d("onError:" + e);
                        }

                        @Override
                        public void onNext(ServerResponse response) {
                            Logger.d("checkAppActive, onNext:" + response);
                        }
                    });
        }
    }

    private void loadResults() {
        loadDailyFortune();
        loadLuckyNumber();
    }

    private void loadLuckyNumber() {
        // The second argument is the face number followed by five zeros: 7 gives "700000" and 10
        // gives "1000000".
        App.getInstance().getDataManager().fetchLuckyNumber("en", faceNumber + "00000")
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LuckyNumberResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Errors are printed and logged only, leaving the lucky-number layout
                    // untouched.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.d("onError getLuckyNumberResult:" + e.getMessage());
                    }

                    @Override
                    public void onNext(LuckyNumberResult luckyNumber) {
                        // A null result changes nothing on screen and sets no ad id.
                        if (luckyNumber != null) {
                            luckyNumberLayout.setVisibility(View.VISIBLE);
                            luckyNumberText.setText(String.valueOf(luckyNumber.getNumber()));
                            luckyNumberDescText.setText(luckyNumber.getResult());

                            // Set after the content is shown, so the ad card is configured only
                            // when a lucky number arrived.
                            luckyNumberAdLayout.setFineAdId("0382");
                        }
                    }
                });
    }

    private void loadDailyFortune() {
        // The horoscope request takes the face number itself, not the padded string used for the
        // lucky number.
        App.getInstance().getDataManager().fetchHoroscope(faceNumber)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DailyFortune>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.d("getDailyFortuneResult onError " + e.getMessage());
                    }

                    @Override
                    public void onNext(List<DailyFortune> results) {
                        // Only the first entry is used; an empty or null list changes nothing on
                        // screen.
                        if (results != null && !results.isEmpty()) {
                            DailyFortune fortune = results.get(0);

                            resultLayout.setVisibility(View.VISIBLE);
                            // The four bars take the star fields in a fixed order: sex, vibe,
                            // success, hustle.
                            firstRatingBar.setRating(fortune.getSexStar());
                            secondRatingBar.setRating(fortune.getVibeStar());
                            thirdRatingBar.setRating(fortune.getSuccessStar());
                            fourthRatingBar.setRating(fortune.getHustleStar());
                            fortuneText.setText(fortune.getTodayFortune());

                            fortuneAdLayout.setFineAdId("0381");
                        }
                    }
                });
    }
}
