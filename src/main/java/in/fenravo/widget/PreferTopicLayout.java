/*
 * Presents topics in a three-column staggered grid and keeps a toggled set of the ones the user
 * taps. The layout registers itself as the adapter's callback, so each tap lands in onItemClick,
 * which adds or removes the topic and forwards it to the listener. Callers read the selection
 * through getSelectedLabels and can call showNoSelectionToast when it is empty.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.RecommendAdapter;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PreferTopicLayout extends FrameLayout implements CardActionListener {
    private TextView titleText;
    private TextView hintText;
    private RecyclerView topicList;
    private TextView nextButton;
    private RecommendAdapter topicAdapter;
    private TopicSelectListener itemClickListener;
    private List<RecommendData> selectedLabels = new ArrayList<>();

    public PreferTopicLayout(Context context) {
        this(context, null);
    }

    public PreferTopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.a_l);
        hintText = (TextView) findViewById(R.id.a_j);
        topicList = (RecyclerView) findViewById(R.id.a_k);
        nextButton = (TextView) findViewById(R.id.a_i);
        topicList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Spacing of 4dp on each of the four sides of every cell.
        topicList.addItemDecoration(new SpacingItemDecoration2(CommonUtils.dpToPx(4.0F), CommonUtils.dpToPx(4.0F),
                CommonUtils.dpToPx(4.0F), CommonUtils.dpToPx(4.0F)));
        topicAdapter = new RecommendAdapter(getContext());
        topicList.setAdapter(topicAdapter);
        topicAdapter.setCallback(this);
    }

    public void showLabels(List<RecommendData> list) {
        // A null or empty list is ignored, so the grid keeps whatever it showed before.
        if (list != null && !list.isEmpty()) {
            topicAdapter.setData(list, 8);
        }
    }

    @Override
    public void onItemClick(int pos, RecommendData t) {
        if (t == null) {
            return;
        }
        // toggle the selection of the clicked topic
        if (selectedLabels.contains(t)) {
            selectedLabels.remove(t);
        } else {
            selectedLabels.add(t);
        }
        Logger.d("onItemClick :" + selectedLabels.size() + "  " + t.getLabelName());
        if (itemClickListener != null) {
            // The listener gets the tapped topic whether it was just added or removed.
            itemClickListener.onTopicSelected(t);
        }
    }

    /**
     * Follow and join actions get no handling on this screen; both callbacks are empty.
     */
    @Override
    public void onFollowClick(TextView textView, RecommendData recommendData) {

    }

    @Override
    public void onJoinClick(TextView textView, int pos, RecommendData t) {

    }

    public void setOnItemClickListener(TopicSelectListener listener) {
        this.itemClickListener = listener;
    }

    public void showNoSelectionToast() {
        Toast.makeText(getContext(), R.string.no_select_topic, Toast.LENGTH_SHORT).show();
    }

    public List<RecommendData> getSelectedLabels() {
        // Returns the live list, not a copy, so changes by the caller alter the selection.
        return selectedLabels;
    }

    public interface TopicSelectListener {
        void onTopicSelected(RecommendData labelItem);
    }
}
