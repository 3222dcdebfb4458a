/*
 * Modal gift picker that builds a three-column grid from a copy of the gift list and tracks one
 * selected gift. Tapping a cell records that gift's id and moves the selected state onto the
 * cell's price text. Because cells are recycled, an attach listener applies that state again
 * whenever a cell comes back on screen. The send button passes the selected id and the dialog to
 * OnSendListener, and the dialog does not dismiss itself.
 */
package in.fenravo.ui.living;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.gp.R;

import java.util.ArrayList;
import java.util.List;

public class GiftDialog extends Dialog implements View.OnClickListener {

    private RecyclerView giftList;
    private TextView titleView;
    private ImageView closeButton;
    private RecyclerView headerList;
    private CardView sendCard;
    private TextView sendButton;
    private GiftAdapter adapter;
    /**
     * Stays 0 until a gift is clicked, so a send before any selection passes 0 to the listener.
     */
    private int selectedGiftId;
    private List<GiftDetail> gifts = new ArrayList<>();
    /**
     * Price TextView of the highlighted cell, or null before the first click; the next click uses
     * it to clear the old highlight.
     */
    private View selectedView;
    private OnSendListener listener;

    public GiftDialog(Context context, int liveId, List<GiftDetail> gifts) {
        super(context, R.style.ee);

        // liveId is checked but never stored. A non-positive id or a null or empty gift list
        // throws before any view is built.
        if (liveId <= 0 || gifts == null || gifts.isEmpty()) {
            throw new IllegalArgumentException("Invalid params to build dialog");
        }

        this.gifts.clear();
        this.gifts.addAll(gifts);
        initViews();
        init();
    }

    private void onSendClicked(View view) {
        if (listener != null) {
            listener.onSend(selectedGiftId, GiftDialog.this);
        }
    }

    private void initViews() {
        setContentView(R.layout.cn);
        titleView = (TextView) findViewById(R.id.ac6);
        closeButton = (ImageView) findViewById(R.id.ac3);
        closeButton.setOnClickListener((view) -> dismiss());
        headerList = (RecyclerView) findViewById(R.id.ac5);
        giftList = (RecyclerView) findViewById(R.id.to);
        sendButton = (TextView) findViewById(R.id.tp);
        sendButton.setOnClickListener((view) -> onSendClicked(view));
        sendCard = (CardView) findViewById(R.id.ac4);
        giftList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new GiftAdapter(gifts);
        // Cell clicks go to onGiftClick, not to this dialog's own onClick, which does nothing.
        adapter.setClickListener(this::onGiftClick);
        giftList.setAdapter(adapter);
        // A recycled cell keeps whatever selected state it last had, so the state is checked again
        // on attach against the gift now bound to it.
        giftList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                syncSelection(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private void syncSelection(View view) {
        if (view.getTag() instanceof GiftDetail) {
            TextView priceText = (TextView) view.findViewById(R.id.mb);
            if (priceText != null) {
                // A cell is marked only after a click has set selectedView, so before any click no
                // cell is highlighted, even a gift whose id equals the initial 0.
                boolean selected = selectedView != null
                        && ((GiftDetail) view.getTag()).getGiftId() == selectedGiftId;
                priceText.setSelected(selected);
                if (selected) {
                    selectedView = priceText;
                }
            }
        }
    }

    public void onGiftClick(View view) {
        if (view.getTag() instanceof GiftDetail) {
            selectedGiftId = ((GiftDetail) view.getTag()).getGiftId();
            Logger.d("onGiftClick " + selectedGiftId);
            TextView priceText = (TextView) view.findViewById(R.id.mb);
            if (priceText != null) {
                // A click on the cell that is already highlighted changes nothing; otherwise the
                // old highlight is cleared first, so at most one price text is selected at a time.
                if (!priceText.isSelected()) {
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    priceText.setSelected(true);
                    selectedView = priceText;
                }
            }
        }
    }

    private void init() {
        onInitComplete();
    }

    public void setOnSendListener(OnSendListener listener) {
        this.listener = listener;
    }

    private void onInitComplete() {
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * onSend receives the chosen gift id and this dialog, so the implementer decides whether to
     * dismiss it.
     */
    interface OnSendListener {
        void onSend(int giftId, DialogInterface dialog);
    }

}
