/*
 * A marker row between read and unread items whose tap behavior depends on the bound item. For a
 * positive fenravoId it reveals one view and makes a text child send a refresh broadcast and log a
 * user event. Otherwise it reveals another view whose tap forwards the item to the listener. bind
 * only ever sets views to VISIBLE, so whatever an earlier bind of a recycled row revealed stays
 * revealed.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.utils.CommonUtils;

/**
 * Marker row between read and unread items. What it shows depends on whether the item's fenravoId is
 * positive.
 */
public class FenravoItemHaveReadLayout extends LinearLayout implements ItemCallback {

    public FenravoItemHaveReadLayout(Context context) {
        this(context, null);
    }

    public FenravoItemHaveReadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemHaveReadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setItemListener(HomeItemListener listener) {
        // Stored for the click handler that the non-positive branch installs.
        this.listener = listener;
    }

    @Override
    public void onAttachedToList() {

    }

    @Override
    public void onDetachedFromList(boolean from) {

    }

    /**
     * Looked up again on each positive bind and stays null until the first one.
     */
    TextView readStatusText;
    private HomeItemListener listener;

    @Override
    public void bind(final int position, final FenravoItem item, boolean update, boolean hidden, int hiddenType) {
        Logger.d("bindFenravoItem haveRead " + item.fenravoId);
        // Zero counts as non-positive and takes the else branch.
        if (item.fenravoId > 0) {
            findViewById(R.id.px).setVisibility(VISIBLE);
            readStatusText = (TextView) findViewById(R.id.a90);
            // Each bind installs a new listener, which replaces the previous one.
            readStatusText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The broadcast carries only this action string and no extras.
                    intent.setAction("refesh_have_read_status");
                    getContext().sendBroadcast(intent);
                    CommonUtils.logUserEvent("new_user_for_u_bar_refresh", getContext(), new Bundle[0]);
                }
            });
        } else {
            // Otherwise a tap reports the item to the listener with false. listener comes from
            // setItemListener and is checked at tap time, so taps made before setItemListener do
            // nothing.
            View haveReadView = findViewById(R.id.qj);
            haveReadView.setVisibility(VISIBLE);
            // position and item are captured at bind time, so a tap reports the values from the
            // latest bind of this view.
            haveReadView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOpenDetail(position, item, false);
                    }
                }
            });
        }
    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType, boolean flag) {
        // The extra flag is ignored, and the call delegates to the five-argument bind.
        bind(position, item, update, hidden, hiddenType);
    }
}
