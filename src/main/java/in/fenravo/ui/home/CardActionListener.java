/*
 * Callback contract for home cards: a card tap, a join tap and a follow tap, each passing the
 * card's RecommendData.
 */
package in.fenravo.ui.home;

import android.widget.TextView;

import in.fenravo.data.network.entity.RecommendData;

public interface CardActionListener {
    void onItemClick(int type, RecommendData model);
    void onJoinClick(TextView view, int type, RecommendData model);
    void onFollowClick(TextView view, RecommendData model);
}
