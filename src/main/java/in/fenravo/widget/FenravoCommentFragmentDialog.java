/*
 * Shows a bottom-sheet comment composer for one FenravoItem and posts its text to the server. The
 * embedded FenravoDetailCommentBar calls back into this fragment, and postComment checks login,
 * then posts through HomeDataManager. The result is handled on the main thread, where it toasts,
 * broadcasts a MessageEvent, bumps the item's count and dismisses. An optional
 * CommentDialogListener is told when the sheet is shown, when a comment is answered and when the
 * sheet closes.
 */
package in.fenravo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import rx.Subscriber;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.MessageEvent;
import in.fenravo.data.network.entity.CommentResult;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.utils.EventTracker;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public class FenravoCommentFragmentDialog extends BottomSheetDialogFragment implements
        FenravoDetailCommentBar.DetailCommentListener {

    /**
     * Set only by newInstance and not saved in arguments, so an instance built any other way has a
     * null item and listener.
     */
    private FenravoItem item;
    private CommentDialogListener listener;
    private FenravoDetailCommentBar commentBar;

    /**
     * Hides the soft keyboard only when the focused view is a TextView; getView() must be non-null
     * here.
     */
    private void hideKeyboard() {
        View view = getView().findFocus();
        if (view instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void dismiss() {
        // Clearing the listener first means an explicit dismiss() never reaches
        // listener.onDismiss. Only closes that skip this method, such as a back press or a swipe,
        // notify it.
        listener = null;
        if (commentBar != null) {
            // The emoji child fragment and the bar's views are torn down before the keyboard is
            // hidden and the dialog closes.
            commentBar.removeEmojiFragment();
            commentBar.destroyView();
        }
        hideKeyboard();
        super.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getContext(), R.style.e9);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view has no parent, and the comment bar is built in code and added to the
        // R.id.fv container.
        View view = inflater.inflate(R.layout.cg, null);
        commentBar = new FenravoDetailCommentBar(getContext());
        commentBar.setDetailCommentListener(this);
        commentBar.setFragmentManager(getChildFragmentManager());
        ((ViewGroup) view.findViewById(R.id.fv)).addView(commentBar);
        // Posting delays the lookup until the dialog's sheet view exists, then makes the sheet
        // non-hideable so a downward drag cannot close it.
        view.findViewById(R.id.fv).post(() -> {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(getDialog().findViewById(R.id.om));
            if (behavior != null) {
                behavior.setHideable(false);
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every close, but listener is non-null only when the close did not go through
        // dismiss().
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The listener hears of the show after the transaction has been handed to the superclass,
        // and the back-stack id is passed through unchanged.
        int backStackId = super.show(transaction, tag);
        if (listener != null) {
            listener.onDialogShown(this);
        }
        return backStackId;
    }

    public static FenravoCommentFragmentDialog newInstance(FenravoItem item,
            CommentDialogListener listener) {
        FenravoCommentFragmentDialog dialog = new FenravoCommentFragmentDialog();
        dialog.item = item;
        dialog.listener = listener;
        return dialog;
    }

    private boolean dismissed = false;

    /**
     * Sets the dialog's shown state through reflection and commits the
     * transaction allowing state loss; falls back to the default show on failure.
     *
     * @param manager FragmentMgr
     * @param tag string tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // getDeclaredField searches only the immediate superclass's own fields. A missing
            // field or an access error lands in the catch, which uses the standard show instead.
            Field dismissedField = getClass().getSuperclass().getDeclaredField("mDismissed");
            Field shownField = getClass().getSuperclass().getDeclaredField("mShownByMe");
            dismissedField.setAccessible(true);
            shownField.setAccessible(true);
            dismissedField.setBoolean(this, false);
            shownField.setBoolean(this, true);

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Committing with state loss allowed lets the sheet be added even after the host has
            // saved its state.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.show(manager, tag);
        }
        // commentBar stays null until onCreateView has run, so input focus is requested here only
        // when a view was already built.
        if (commentBar != null) {
            commentBar.focusInput();
        }
    }

    private void postComment(final String comment) {
        com.orhanobut.logger.Logger.d("performPostComment");
        // A user who exists but is not logged in is sent to the login options and nothing is
        // posted. With no user at all, or a logged-in user, posting goes ahead.
        if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
            hideKeyboard();
            SocialOptionsDialog optionsDialog = new SocialOptionsDialog(getContext(), false);
            optionsDialog.show();
            return;
        }

        // Without an item there is nothing to comment on, so the sheet just closes.
        if (item == null) {
            dismiss();
            return;
        }
        int accountId = SocialManager.getInstance().getCachedUserInfo().getAccountId();
        // The item's current commentCount goes along with the text. observeOn puts every callback
        // on the main thread, where toasts and dismiss must run.
        HomeDataManager.getInstance().fetchComments(accountId, item.fenravoId,
                comment, item.commentCount)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentResult>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // Failure feedback is shown only while the fragment is still attached to a
                        // context.
                        if (!dismissed && getContext() != null) {
                            Toast.makeText(getContext(), R.string.detail_comment_failed,
                                    Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    }

                    @Override
                    public void onNext(CommentResult result) {
                        boolean success = false;
                        // Success means a non-null result whose count is above zero. For example,
                        // a count of 1 shows the reward points and the success toast, while a
                        // count of 0 shows the failure toast.
                        if (result != null && result.getCount() > 0) {
                            RewardPopupView.getInstance().showRewardPoint(getContext(),
                                    result.getPoint());
                            success = true;
                        }

                        // Every response is broadcast with message id 11 and the returned count,
                        // whether it succeeded or not.
                        MessageEvent event = new MessageEvent("");
                        event.count = result.getCount();
                        event.setMessageId(11);
                        EventBus.getDefault().post(event);

                        int msgStrRes = success ? R.string.detail_comment_success
                                : R.string.detail_comment_failed;
                        if (getContext() != null) {
                            Toast.makeText(getContext(), msgStrRes, Toast.LENGTH_SHORT).show();
                        }
                        // The listener hears of the comment on every response, including one with
                        // a count of 0.
                        if (listener != null) {
                            listener.onCommentSubmitted(comment);
                        }

                        // The local count rises by one and the comment is tracked for each
                        // response, independent of success.
                        item.commentCount++;
                        EventTracker.trackComment(item.fenravoId);
                        if (getContext() != null) {
                            dismiss();
                        }
                    }
                });
    }

    @Override
    public void onPostComment(final String comment) {
        com.orhanobut.logger.Logger.d("onPostComment " + comment);
        postComment(comment);
    }

    @Override
    public void onEditRequested() {
    }

    @Override
    public void onGiftClick() {
        // Gift and share taps are handed to CommentBarHelper along with this fragment.
        CommentBarHelper.handleGiftClick(this);
    }

    @Override
    public void onShareClick() {
        CommentBarHelper.handleShareClick(this);
    }

    /**
     * onDialogShown follows show(FragmentTransaction, String), onCommentSubmitted follows each
     * server response, and onDismiss follows closes that bypass dismiss().
     */
    public interface CommentDialogListener {
        void onDialogShown(FenravoCommentFragmentDialog fragment);

        void onCommentSubmitted(String comment);
        void onDismiss();
    }
}
