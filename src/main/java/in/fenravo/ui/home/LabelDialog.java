/*
 * Lets the user block the shown item's first one or two labels and its author. Each checkbox's
 * listener copies its state into a boolean, and row clicks toggle the checkbox from that boolean.
 * On confirm, the checked choices become an author id and a comma-separated label id string that
 * are posted for the account, analytics events are tracked, and the dialog closes without waiting.
 * The listener set by setListener later receives the server's success flag.
 */
package in.fenravo.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Labels;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.EventTracker;
import in.fenravo.widget.SmoothCheckBox;

import java.util.List;

/**
 * Show tags dialog.
 */
public class LabelDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Read for its labels, anonymity, author name and id, and post id; only its first two labels
     * get rows.
     */
    private FenravoItem item;

    private View label1Row;
    private View label2Row;
    private View authorRow;
    private SmoothCheckBox label1CheckBox;
    private SmoothCheckBox label2CheckBox;
    private SmoothCheckBox authorCheckBox;

    /**
     * Updated only by the checkbox listeners; they start false and drive both the row toggles and
     * the request built on confirm.
     */
    private boolean label1Checked;
    private boolean label2Checked;
    private boolean authorChecked;

    private OnSelectListener listener;

    public LabelDialog(Context context, FenravoItem item) {
        this(context, R.style.eh, item);
    }

    public LabelDialog(Context context, int themeResId, FenravoItem item) {
        super(context, themeResId);
        this.context = context;
        this.item = item;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.ch);

        label1Row = findViewById(R.id.rt);
        label2Row = findViewById(R.id.rw);
        authorRow = findViewById(R.id.cg);
        List<Labels> labels = item.labels;
        // Label rows are set up only when the item has labels, and the second only when there are
        // two or more; rows for missing labels are not made visible or clickable here.
        if (labels != null && labels.size() > 0) {
            TextView label1Text = findViewById(R.id.rr);
            label1Text.setText(context.getResources().getString(R.string.label_format, item.labels.get(0).getLabelName()));
            label1CheckBox = findViewById(R.id.rs);
            label1CheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
                Logger.d("label1CheckBox isChecked:" + isChecked);
                label1Checked = isChecked;
            });
            label1Row.setOnClickListener(this);
            label1Row.setVisibility(View.VISIBLE);

            if (item.labels.size() > 1) {
                TextView label2Text = findViewById(R.id.ru);
                label2Text.setText(context.getResources().getString(R.string.label_format, item.labels.get(1).getLabelName()));
                label2CheckBox = findViewById(R.id.rv);
                label2CheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> label2Checked = isChecked);
                label2Row.setOnClickListener(this);
                label2Row.setVisibility(View.VISIBLE);
            }
        }


        // Anonymous items hide the author row, so its checkbox is never wired and authorChecked
        // stays false.
        if (item.isAnonymous) {
            authorRow.setVisibility(View.GONE);
        } else {
            TextView authorText = findViewById(R.id.ce);
            authorText.setText(context.getResources().getString(R.string.author_format, item.authorName));
            authorCheckBox = findViewById(R.id.cf);
            authorCheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> authorChecked = isChecked);
        }
        // The author row gets its click handler for every item; for anonymous items the row is
        // gone, so it cannot be clicked.
        findViewById(R.id.cg).setOnClickListener(this);
        findViewById(R.id.e1).setOnClickListener(this);
        findViewById(R.id.e3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Logger.d("onClick view:" + v);
        switch (v.getId()) {
            case R.id.rt:
                // Toggles through setChecked and relies on the change listener to update the flag;
                // the row itself holds no state.
                label1CheckBox.setChecked(!label1Checked);
                break;
            case R.id.rw:
                label2CheckBox.setChecked(!label2Checked);
                break;
            case R.id.cg:
                authorCheckBox.setChecked(!authorChecked);
                break;
            case R.id.e1:
                dismiss();
                break;
            case R.id.e3:
                // With nothing checked, a toast is shown and the dialog stays open.
                if (!label1Checked && !label2Checked && !authorChecked) {
                    Toast.makeText(context, R.string.none_select, Toast.LENGTH_SHORT).show();
                    break;
                }
                // authorId stays null when the author is not blocked, and labelId stays empty when
                // no label is.
                Integer authorId = null;
                if (authorChecked) {
                    authorId = item.authorId;
                    EventTracker.trackBlockUser(item.authorName);
                }
                String labelId = "";
                // E.g. label ids 12 and 40 both checked give "12,40"; the label names are joined
                // the same way for tracking.
                if (label1Checked && label2Checked) {
                    labelId = String.valueOf(item.labels.get(0).getLabelId()) + ","
                            + String.valueOf(item.labels.get(1).getLabelId());
                    EventTracker.trackBlockLabel(item.labels.get(0).getLabelName() + "," + item.labels.get(1).getLabelName());
                } else if (label1Checked) {
                    labelId = String.valueOf(item.labels.get(0).getLabelId());
                    EventTracker.trackBlockLabel(item.labels.get(0).getLabelName());
                } else if (label2Checked) {
                    labelId = String.valueOf(item.labels.get(1).getLabelId());
                    EventTracker.trackBlockLabel(item.labels.get(1).getLabelName());
                }
                // The post itself is tracked on every confirm that gets this far, whatever was
                // chosen.
                EventTracker.trackBlockPost(item.fenravoId);
                App.getInstance().getSettings().postAttitude(SocialManager.getInstance().getAccountId(), authorId, labelId)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ServerResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                common.util.log.Logger.error(e);
                            }

                            @Override
                            public void onNext(ServerResponse serverResponse) {
                                // Dismissal does not clear the listener, so it still hears the
                                // result after the dialog has closed.
                                if (listener != null) {
                                    listener.onSelected(serverResponse.getSuccess());
                                }
                            }
                        });

                // Closes right after subscribing; the server answer arrives later through the
                // listener, and errors are only logged.
                dismiss();
                break;
        }
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelected(boolean success);
    }
}
