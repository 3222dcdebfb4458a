/*
 * Collects a report on one item and sends it. The user picks exactly one reason from seven
 * selectable TextViews and may add a description and contact text. sendReport, called by the host
 * activity, sends these with the signed-in account id and the item id through the app settings
 * service. onCreateView must run first, because it looks up every view and stores hostActivity,
 * which both onClick and sendReport use. On completion the fragment shows a success toast and
 * finishes the host.
 */
package in.fenravo.ui.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;

public class FenravoReportFragment extends BaseFragment implements View.OnClickListener {

    private TextView reasonOneView;
    private TextView reasonTwoView;
    private TextView reasonThreeView;
    private TextView reasonFourView;
    private TextView reasonFiveView;
    private TextView reasonSixView;
    private TextView reasonOtherView;
    private EditText descriptionInput;
    private EditText contactInput;

    /**
     * Stored in onCreateView; used as the context for toasts and closed once the report goes
     * through.
     */
    private Activity hostActivity;

    /**
     * 0 means no reason is picked yet. onClick sets it to 1 through 6 or 24, and sendReport
     * refuses anything below 1.
     */
    private int reportId = 0;

    public FenravoReportFragment() {}

    /**
     * The checks run in order: first the reason, with a toast if none is picked, then the account,
     * which returns silently. For example, tapping send before choosing a reason leaves reportId
     * at 0, so report_check_fail is shown and no request is made.
     */
    public void sendReport(int fenravoId) {
        if (reportId < 1) {
            Toast.makeText(hostActivity, R.string.report_check_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        int userId = SocialManager.getInstance().getAccountId();
        // A non-positive account id stops the send with no message and no request.
        if (userId <= 0) {
            return;
        }
        String description = descriptionInput.getText().toString();
        String contact = contactInput.getText().toString();
        Logger.d("sendUserReport fenravoId:" + fenravoId + " reportId:" + reportId);
        // Results are observed on the main thread so the toast and finish() below run on the UI
        // thread. The thread the request itself runs on is decided inside sendReport.
        App.getInstance().getSettings().sendReport(userId, fenravoId, reportId, description, contact)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {
                        Toast.makeText(hostActivity, R.string.report_success, Toast.LENGTH_SHORT).show();
                        hostActivity.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError e:" + e);
                    }

                    @Override
                    public void onNext(ServerResponse response) {}
                });
    }

    @Override
    public void onClick(View v) {
        // Every case selects one view and clears the other six, so at most one reason appears
        // selected. The ids map to a1q→1, a1w→2, a1o→3, a1t→4, a1v→5, a1u→6 and a1y→24. For
        // example, tapping a1u selects reasonSixView and sets reportId to 6.
        switch (v.getId()) {
            case R.id.a1o:
                reasonOneView.setSelected(false);
                reasonTwoView.setSelected(false);
                reasonThreeView.setSelected(true);
                reasonFourView.setSelected(false);
                reasonFiveView.setSelected(false);
                reasonSixView.setSelected(false);
                reasonOtherView.setSelected(false);
                reportId = 3;
                break;
            case R.id.a1q:
                reasonOneView.setSelected(true);
                reasonTwoView.setSelected(false);
                reasonThreeView.setSelected(false);
                reasonFourView.setSelected(false);
                reasonFiveView.setSelected(false);
                reasonSixView.setSelected(false);
                reasonOtherView.setSelected(false);
                reportId = 1;
                break;
            case R.id.a1t:
                reasonOneView.setSelected(false);
                reasonTwoView.setSelected(false);
                reasonThreeView.setSelected(false);
                reasonFourView.setSelected(true);
                reasonFiveView.setSelected(false);
                reasonSixView.setSelected(false);
                reasonOtherView.setSelected(false);
                reportId = 4;
                break;
            case R.id.a1u:
                reasonOneView.setSelected(false);
                reasonTwoView.setSelected(false);
                reasonThreeView.setSelected(false);
                reasonFourView.setSelected(false);
                reasonFiveView.setSelected(false);
                reasonSixView.setSelected(true);
                reasonOtherView.setSelected(false);
                reportId = 6;
                break;
            case R.id.a1v:
                reasonOneView.setSelected(false);
                reasonTwoView.setSelected(false);
                reasonThreeView.setSelected(false);
                reasonFourView.setSelected(false);
                reasonFiveView.setSelected(true);
                reasonSixView.setSelected(false);
                reasonOtherView.setSelected(false);
                reportId = 5;
                break;
            case R.id.a1w:
                reasonOneView.setSelected(false);
                reasonTwoView.setSelected(true);
                reasonThreeView.setSelected(false);
                reasonFourView.setSelected(false);
                reasonFiveView.setSelected(false);
                reasonSixView.setSelected(false);
                reasonOtherView.setSelected(false);
                reportId = 2;
                break;
            case R.id.a1y:
                reasonOneView.setSelected(false);
                reasonTwoView.setSelected(false);
                reasonThreeView.setSelected(false);
                reasonFourView.setSelected(false);
                reasonFiveView.setSelected(false);
                reasonSixView.setSelected(false);
                reasonOtherView.setSelected(true);
                reportId = 24;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View reportView = inflater.inflate(R.layout.eh, container, false);
        // Captured here rather than in onAttach, so sendReport depends on this view having been
        // created.
        hostActivity = getActivity();

        reasonOneView = (TextView) reportView.findViewById(R.id.a1q);
        reasonTwoView = (TextView) reportView.findViewById(R.id.a1w);
        reasonThreeView = (TextView) reportView.findViewById(R.id.a1o);
        reasonFourView = (TextView) reportView.findViewById(R.id.a1t);
        reasonFiveView = (TextView) reportView.findViewById(R.id.a1v);
        reasonSixView = (TextView) reportView.findViewById(R.id.a1u);
        reasonOtherView = (TextView) reportView.findViewById(R.id.a1y);
        // All seven reason views share this fragment as their click listener, and onClick tells
        // them apart by id.
        reasonOtherView.setOnClickListener(this);
        reasonOneView.setOnClickListener(this);
        reasonTwoView.setOnClickListener(this);
        reasonThreeView.setOnClickListener(this);
        reasonFourView.setOnClickListener(this);
        reasonFiveView.setOnClickListener(this);
        reasonSixView.setOnClickListener(this);
        descriptionInput = (EditText) reportView.findViewById(R.id.a1s);
        contactInput = (EditText) reportView.findViewById(R.id.a1r);

        return reportView;
    }
}
