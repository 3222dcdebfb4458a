/*
 * Hosts a QuizDetailFragment for the quiz id given in the launching Intent and finishes at once
 * when that id is missing or zero. Back is routed through the fragment's isLastPage check. Before
 * the last page, the user must confirm a dialog before leaving; on the last page, back proceeds
 * directly. Enter mode 10, set by startWithEnterMode, makes both exit paths open QuizListActivity
 * with the same mode.
 */
package in.fenravo.ui.quiz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rx.functions.Action1;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;

public class QuizDetailActivity extends BaseActivity {

    private int quizId;
    /**
     * 0 is the default; only the value 10 changes what happens on exit.
     */
    private int enterMode = 0;
    private QuizDetailFragment quizFragment;

    public static void start(Context context, int quizId) {
        Intent intent = new Intent(context, QuizDetailActivity.class);
        intent.putExtra("quiz_id", quizId);
        context.startActivity(intent);
    }

    public static void startWithEnterMode(Context context, int quizId) {
        Intent intent = new Intent(context, QuizDetailActivity.class);
        intent.putExtra("quiz_id", quizId);
        intent.putExtra("enter_mode", 10);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Relies on onCreate having created quizFragment after its quiz id check passed.
        if (!quizFragment.isLastPage()) {
            // Confirming leaves the quiz, opening the list first in mode 10; cancelling only
            // dismisses the dialog and keeps the user on the current page.
            Dialog dialog = showDialog("REMINDER", "You haven't finish this interesting quiz. Do you want to quit now?", dialogInterface -> {
                if (enterMode == 10) {
                    Intent intent = new Intent(getApplicationContext(), QuizListActivity.class);
                    intent.putExtra("enter_mode", 10);
                    startActivity(intent);
                }
                finish();
            }, dialogInterface -> {
                dialogInterface.dismiss();
            });
            ((TextView) dialog.findViewById(R.id.tn))
                    .setText("Yes");
            ((TextView) dialog.findViewById(R.id.tm))
                    .setText("No");
        } else {
            if (enterMode == 10) {
                Intent intent = new Intent(getApplicationContext(), QuizListActivity.class);
                intent.putExtra("enter_mode", 10);
                startActivity(intent);
            }
            // On the last page no confirmation is asked and the default back handling closes the
            // activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap);
        if (getIntent() != null) {
            // A missing extra reads as 0, which the check below treats as having no quiz to show.
            quizId = getIntent().getIntExtra("quiz_id", 0);
            enterMode = getIntent().getIntExtra("enter_mode", 0);
        }
        if (quizId == 0) {
            finish();
            return;
        }

        View root = findViewById(R.id.os);

        applySystemBarStyle("statusbar_bg", "navigationbar_bg");

        applyFitsSystemWindows(root);

        setViewPadding(root, true, false);
        setViewPadding(findViewById(R.id.zx), false, true);
        setSystemBarColorAndFlags(R.color.fd, baseUiFlags);

        enterMode = getIntent().getIntExtra("enter_mode", 0);

        quizFragment = QuizDetailFragment.newInstance(quizId);
        // replace leaves only this fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.zx, quizFragment).commit();
    }


    private Dialog showDialog(String title, String content, Action1<DialogInterface> confirmCallback, Action1<DialogInterface> cancelCallback) {
        // Returns null while the activity is finishing or destroyed, so no dialog is shown on a
        // closing window.
        if (this.isFinishing() || this.isDestroyed()) return null;
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.cm);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.ts))
                .setText(title);
        ((TextView) dialog.findViewById(R.id.tg))
                .setText(content);
        // Each button passes the dialog itself to its callback so the callback can dismiss it; a
        // null callback leaves that button doing nothing.
        dialog.findViewById(R.id.tn)
                .setOnClickListener(v -> {
                    if (confirmCallback != null) confirmCallback.call(dialog);
                });
        dialog.findViewById(R.id.tm)
                .setOnClickListener(v -> {
                    if (cancelCallback != null) cancelCallback.call(dialog);
                });
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the foreground, so this colour replaces the
        // one set in onCreate each time.
        setSystemBarColorAndFlags(R.color.eo, -1);
    }
}
