/*
 * Shows a topic tile with a square cover image, a label name and a selection mark. The mark starts
 * selected only when the listener is a PreferTopicLayout whose selected labels contain this card's
 * data. Each tap flips the mark and reports the item to the listener with the fixed view mode 8.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.gp.R;
import in.fenravo.ui.home.CardActionListener;
import in.fenravo.ui.home.DataCallback;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;

public class RecommendItemCardSmallLayout extends CardView implements
        DataCallback, View.OnClickListener {
    private SquareImageView coverImage;
    private TextView titleView;
    private ImageView selectIcon;
    /**
     * Only a non-null bind replaces it, so the card keeps the last label it was given.
     */
    private RecommendData recommendData;
    private CardActionListener listener;

    public RecommendItemCardSmallLayout(Context context) {
        this(context, null);
    }

    public RecommendItemCardSmallLayout(Context context, AttributeSet attrs) {
        // Unlike the other cards, the two-argument constructor calls super directly instead of
        // chaining to a three-argument form.
        super(context, attrs);
    }

    @Override
    public void setActionListener(CardActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        coverImage = (SquareImageView) findViewById(R.id.a0y);
        titleView = (TextView) findViewById(R.id.a0u);
        selectIcon = (ImageView) findViewById(R.id.a0x);
        // The whole card is the click target; the child views get no listeners of their own.
        setOnClickListener(this);
    }

    @Override
    public void onDataLoaded(int pos, int viewMode,
                             RecommendData recommendData, int reserved) {
        // A null RecommendData is ignored, and the tile keeps showing its previous label.
        if (recommendData != null) {
            this.recommendData = recommendData;
            // A reused card marks its new label only when the topic picker holds it.
            selectIcon.setSelected(listener instanceof PreferTopicLayout
                    && ((PreferTopicLayout) listener).getSelectedLabels().contains(recommendData));
            MediaLoader.loadBitmap(getContext(), coverImage,
                    recommendData.getLabelImage(), null,
                    CommonUtils.nextCommentColor());
            titleView.setText(recommendData.getLabelName());
        }
    }

    @Override
    public void onClick(View v) {
        // The mark is flipped locally before the listener is told, and a tap still flips it when
        // no listener is set.
        selectIcon.setSelected(!selectIcon.isSelected());
        if (listener != null) {
            listener.onItemClick(8, recommendData);
        }
    }
}
