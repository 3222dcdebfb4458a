/*
 * The pager's final page. It shows the right and wrong counts and the coin reward from the sticky
 * message 21 posted by the quiz fragment, and its continue button leaves the quiz. The reward row
 * is hidden when the session has no active id or when the reward comes to zero.
 */
package in.fenravo.ui.brainearn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public class BrainEarnResultFragment extends BaseContentFragment {
    private CardView resultCard;
    private TextView rewardView;
    private TextView rewardLabel;
    private TextView rightCountView;
    private ImageView rightIcon;
    private ImageView wrongIcon;
    private TextView wrongCountView;
    private TextView continueButton;
    private ImageView backgroundView;

    public static BrainEarnResultFragment newInstance() {
        return new BrainEarnResultFragment();
    }

    @Override
    protected void initViews() {
        resultCard = contentView.findViewById(R.id.dx);
        rewardView = contentView.findViewById(R.id.dz);
        rewardLabel = contentView.findViewById(R.id.a_n);
        rightCountView = contentView.findViewById(R.id.hm);
        rightIcon = contentView.findViewById(R.id.hn);
        wrongIcon = contentView.findViewById(R.id.aet);
        wrongCountView = contentView.findViewById(R.id.aes);
        continueButton = contentView.findViewById(R.id.dy);
        backgroundView = contentView.findViewById(R.id.dr);

        // With no active id there is no server reward, so the reward text and label are hidden
        // from the start.
        if (getActivity() instanceof BrainEarnActivity && TextUtils.isEmpty(((BrainEarnActivity) getActivity()).activeId)) {
            rewardView.setVisibility(View.GONE);
            rewardLabel.setVisibility(View.GONE);
        }
        // Registering delivers the sticky result at once if it was posted before this page was
        // built. The guard prevents a second registration if initViews runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        continueButton.setOnClickListener(v -> {
            if (getActivity() instanceof BrainEarnActivity) {
                // Entry mode 10 opens FenravoActivity before finishing, matching the quiz
                // fragment's exit.
                if (((BrainEarnActivity) getActivity()).enterMode == 10) {
                    startActivity(new Intent(getContext(), FenravoActivity.class));
                }
                getActivity().finish();
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        if (event.getMessageId() == 21) {
            BrainEarnResult result = (BrainEarnResult) event.obj;
            int currentReward = result.reward;
            // -1 means no server reward, so the figure is five coins per right answer: 3 right
            // shows 15, and 0 right gives 0, which hides the reward.
            if (currentReward == -1) {
                currentReward = result.rightCount * 5;
            }
            rightCountView.setText(String.valueOf(result.rightCount));
            wrongCountView.setText(String.valueOf(result.wrongCount));
            rewardView.setText(String.valueOf(currentReward));
            if (currentReward == 0) {
                rewardView.setVisibility(View.GONE);
                rewardLabel.setVisibility(View.GONE);
            }
            // Removed after use so a later registration does not receive this result again.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dr;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews.
        EventBus.getDefault().unregister(this);
    }
}
