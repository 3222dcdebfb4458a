package in.fenravo.ui.home;

import android.widget.TextView;

import in.fenravo.data.network.entity.RecommendData;

/**
 * Callbacks from card controls, each carrying the card's RecommendData.
 */
public interface CardActionListener {
    void onItemAction(int type, RecommendData model);
    void onItemActionWithView(TextView view, int type, RecommendData model);
    void onTextAction(TextView view, RecommendData model);
}
