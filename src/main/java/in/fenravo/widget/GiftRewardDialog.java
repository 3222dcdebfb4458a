/*
 * Shows a dialog where the user picks a gift amount for one FenravoItem, sees how many people have
 * already given gifts and who they are, and sends the gift. The constructor inflates the layout
 * and immediately requests the reward list. When that list arrives on the main thread, the title
 * and a grid of givers appear; otherwise both stay hidden. Six amount tabs act as a single-choice
 * group that writes selectedAmount, and the send button posts that amount for the item with the
 * current user token. A success status shows a toast, passes the amount to the optional success
 * callback and closes the dialog, while failure statuses show a toast or an alert.
 */
package in.fenravo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.RewardInfo2;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;

public class GiftRewardDialog extends Dialog implements View.OnClickListener {
    private TextView     titleText;
    private ImageView    closeButton;
    private RecyclerView giftList;
    private TextView     rewardButton;
    /**
     * Set only when an item is given; the constructor has already checked that the context is an
     * Activity before this is assigned.
     */
    private Activity     activity;
    private FenravoItem    item;

    private TextView tabOne, tabTwo, // gift amount options
                             tabFive, tabTen, tabFifteen, tabTwenty;

    /**
     * Amount posted by doReward. It starts at 1 to match tabOne being selected in initViews, and
     * onClick keeps it in step with the selected tab.
     */
    private int        selectedAmount = 1;
    /**
     * Last non-null reward info delivered by loadRewardInfo; it stays null until then, and also
     * after an error.
     */
    private RewardInfo2 rewardInfo;

    /**
     * Optional; receives the amount that was posted after a status-1 response, just before the
     * dialog closes.
     */
    private Action1<Integer> successCallback;
    /**
     * Created only when the reward count is positive, so it stays null while nobody has given a
     * gift.
     */
    private RewardUserAdapter adapter;

    public GiftRewardDialog(Context context, FenravoItem item) {
        this(context, R.style.ee, item);
    }

    public GiftRewardDialog(Context context, int theme, FenravoItem item) {
        super(context, theme);

        // This check runs before the null check on item, so a non-Activity context throws even
        // when item is null.
        if (!(context instanceof Activity)) throw new RuntimeException(
                "param context must be a activity, otherwise" +
                " login callback do not work");

        // With a null item, neither the views nor the network request are set up, so the dialog
        // has no content and no send action.
        if (item != null) {
            this.item = item;
            activity = (Activity) context;
            // Views must exist before the request starts, because its callback writes into
            // titleText, giftList and rewardButton.
            initViews();
            loadRewardInfo();
        }


    }

    /**
     * Fetches the reward list for this item with the current user token and moves delivery to the
     * main thread so onNext can touch views. An error is only logged, so the title and list keep
     * the GONE state from initViews. A null result shows the failure toast.
     */
    private void loadRewardInfo() {

        App.getInstance().getSettings().fetchRewardList(SocialManager.getInstance().getUserToken(), item.fenravoId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RewardInfo2>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError :" + e);
                    }

                    @Override
                    public void onNext(RewardInfo2 rewardInfo) {
                        Logger.d("onNext : RewardInfo " + rewardInfo);

                        if (rewardInfo != null) {

                            GiftRewardDialog.this.rewardInfo = rewardInfo;

                            // Replaces the listener set in initViews; both paths end in doReward,
                            // so sending behaves the same before and after the info arrives.
                            rewardButton.setOnClickListener(v -> doReward());

                            // With zero givers the title and giver list stay hidden.
                            if (rewardInfo.getRewardCount() > 0) {

                                titleText.setVisibility(View.VISIBLE);
                                // init top reward user list

                                if (rewardInfo.getRewardCount() == 1) {
                                    // A single giver gets its own string; any larger count is
                                    // formatted into user_reward_title.
                                    titleText.setText(R.string.one_injoyer_gave_gifts);
                                } else {

                                    titleText.setText(String.format(getContext().getString(
                                            R.string.user_reward_title),
                                                                    rewardInfo.getRewardCount()));
                                }

                                giftList.setVisibility(View.VISIBLE);
                                // The number of columns equals the giver count, capped at six: 4
                                // givers fill one row of 4, while 9 givers give 6 columns over two
                                // rows.
                                LinearLayoutManager layoutManager = new GridLayoutManager(
                                        getContext(), rewardInfo.getRewardCount() <= 6
                                        ? rewardInfo.getRewardCount() : 6);
                                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                                giftList.setLayoutManager(layoutManager);
                                giftList.addItemDecoration(new SpacingItemDecoration2(
                                        CommonUtils.dpToPx(4.0F), CommonUtils.dpToPx(4.0F),
                                        CommonUtils.dpToPx(4.0F), CommonUtils.dpToPx(4.0F)));
                                adapter = new RewardUserAdapter(getContext(),
                                                                rewardInfo.getUserAccounts());
                                giftList.setAdapter(adapter);

                            }

                        } else {
                            Toast.makeText(getContext(), R.string.gift_send_fail, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Inflates the layout and routes every tab, the close button and the send button to onClick.
     * It sets the starting state: close button visible, tabOne selected, and the title and giver
     * list hidden until loadRewardInfo finds givers.
     */
    private void initViews() {
        setContentView(R.layout.d8);
        titleText = (TextView) findViewById(R.id.acw);
        closeButton = (ImageView) findViewById(R.id.act);
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(View.VISIBLE);

        giftList = (RecyclerView) findViewById(R.id.acv);

        tabOne = (TextView) findViewById(R.id.ex);
        tabOne.setOnClickListener(this);
        tabOne.setSelected(true);
        tabTwo = (TextView) findViewById(R.id.f0);
        tabTwo.setOnClickListener(this);
        tabFive = (TextView) findViewById(R.id.f2);
        tabFive.setOnClickListener(this);

        tabTen = (TextView) findViewById(R.id.ey);
        tabTen.setOnClickListener(this);
        tabFifteen = (TextView) findViewById(R.id.ez);
        tabFifteen.setOnClickListener(this);
        tabTwenty = (TextView) findViewById(R.id.f1);
        tabTwenty.setOnClickListener(this);

        rewardButton = (TextView) findViewById(R.id.a2u);
        rewardButton.setOnClickListener(this);

        titleText.setVisibility(View.GONE);
        giftList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each tab case sets selectedAmount even when its tab is already selected. It clears the
        // other five tabs and selects itself only when it was not selected, so exactly one tab
        // stays selected.
        switch (v.getId()) {
            case R.id.ex: // one
                selectedAmount = 1;
                if (!tabOne.isSelected()) {

                    tabOne.setSelected(true);
                    tabTwo.setSelected(false);
                    tabFive.setSelected(false);

                    tabTen.setSelected(false);
                    tabFifteen.setSelected(false);
                    tabTwenty.setSelected(false);
                }
                break;
            case R.id.f0: // two
                selectedAmount = 2;
                if (!tabTwo.isSelected()) {
                    tabOne.setSelected(false);
                    tabTwo.setSelected(true);
                    tabFive.setSelected(false);

                    tabTen.setSelected(false);
                    tabFifteen.setSelected(false);
                    tabTwenty.setSelected(false);

                }
                break;
            case R.id.f2: // five
                selectedAmount = 5;
                if (!tabFive.isSelected()) {
                    tabOne.setSelected(false);
                    tabTwo.setSelected(false);
                    tabFive.setSelected(true);

                    tabTen.setSelected(false);
                    tabFifteen.setSelected(false);
                    tabTwenty.setSelected(false);

                }
                break;
            case R.id.ey: // ten
                selectedAmount = 10;
                if (!tabTen.isSelected()) {
                    tabOne.setSelected(false);
                    tabTwo.setSelected(false);
                    tabFive.setSelected(false);

                    tabTen.setSelected(true);
                    tabFifteen.setSelected(false);
                    tabTwenty.setSelected(false);

                }
                break;
            case R.id.ez: // fifteen
                selectedAmount = 15;
                if (!tabFifteen.isSelected()) {
                    tabOne.setSelected(false);
                    tabTwo.setSelected(false);
                    tabFive.setSelected(false);

                    tabTen.setSelected(false);
                    tabFifteen.setSelected(true);
                    tabTwenty.setSelected(false);

                }
                break;
            case R.id.f1: // twenty
                selectedAmount = 20;
                if (!tabTwenty.isSelected()) {
                    tabOne.setSelected(false);
                    tabTwo.setSelected(false);
                    tabFive.setSelected(false);

                    tabTen.setSelected(false);
                    tabFifteen.setSelected(false);
                    tabTwenty.setSelected(true);

                }
                break;
            case R.id.act: // close
                this.dismiss();
                break;
            case R.id.a2u: // send
                // Until reward info arrives, this is the path the send button takes.
                doReward();
                break;
            default:
                break;
        }
    }

    /**
     * Posts selectedAmount for this item with the current user token and handles the response on
     * the main thread. Only statuses 1, -201, -1 and -2 trigger a visible action. Any other
     * status, or an error, is only logged and the dialog stays open.
     */
    private void doReward() {
        App.getInstance().getSettings().postReward(SocialManager.getInstance().getUserToken(),
                                          item.fenravoId, selectedAmount).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError doReward: " + e);
                    }

                    @Override
                    public void onNext(ServerResponse serverResponse) {
                        Logger.d("onNext doReward:" + serverResponse.toString());

                        if (serverResponse.getStatus() == 1) {
                            Toast.makeText(getContext(), R.string.user_reward_success,
                                           Toast.LENGTH_SHORT).show();

                            // The callback is skipped when null; it receives selectedAmount as
                            // read at response time and runs before the dialog closes.
                            if (successCallback != null) successCallback.call(selectedAmount);
                            dismiss();

                        }

                        if (serverResponse.getStatus() == -201) { // not enough money
                            showRewardError(serverResponse);
                        }

                        if (serverResponse.getStatus() == -1 || serverResponse.getStatus() == -2) {
                            Toast.makeText(getContext(), "Give gift failed!", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                });

    }

    /**
     * If data is the number 10 (Gson gives a Double), this shows a partner-plan prompt. Its OK opens
     * AppConstants.partnerUrl and also closes this gift dialog. Otherwise it shows the server
     * message, and OK closes only the alert.
     */
    private void showRewardError(ServerResponse serverResponse) {
        // intValue truncates, so a Double of 10.0 matches, while data that is not a Number, such
        // as a string or null, falls to the generic alert.
        if (serverResponse.getData() instanceof Number && ((Number) serverResponse.getData()).intValue() == 10
                ) { // error code
            AlertDialog dialog = new AlertDialog.Builder(getContext(),
                                                         android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setMessage("You don’t have enough onions now, join Sunvale partner plan, " +
                                        "get onions rewards.")
                    .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                        FenravoWebViewActivity.start(getContext(), AppConstants.partnerUrl, null);
                        this.dismiss();
                    }).create();

            dialog.show();
            // AlertDialog buttons exist only after show(), so the positive button is recoloured
            // after showing.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.az));

        } else {
            AlertDialog dialog = new AlertDialog.Builder(getContext(),
                                                         android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setMessage(serverResponse.getMessage()).setPositiveButton(android.R.string.ok,
                                                                               (dialog1,
                                                                                which) ->
                                                                                       dialog1
                                                                                               .dismiss())
                    .create();
            dialog.show();
            // Same order as the partner-plan alert: show first, then recolour the positive button.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.az));
        }

    }

    /**
     * Can be set at any time before the response arrives; a null value means success only shows
     * the toast and closes the dialog.
     */
    public void setSuccessCallback(Action1<Integer> successCallback) {this.successCallback = successCallback;}
}
