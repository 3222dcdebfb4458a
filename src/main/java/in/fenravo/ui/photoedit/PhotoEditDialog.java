/*
 * Shows a bottom sheet with one text field for editing photo text. The constructor inflates the
 * layout and wires the confirm button, which passes the field's text to the listener's onConfirm
 * and then dismisses. setupEditText adds a watcher that enables the button only for non-blank
 * text, shows the length counter from 180 characters on, and reports every change through
 * onTextEdited. show() raises the keyboard 100 ms after the sheet appears, and dismiss() lowers it
 * before closing.
 */
package in.fenravo.ui.photoedit;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.gp.R;

import java.util.concurrent.TimeUnit;

public class PhotoEditDialog extends BottomSheetDialog {
    private EditText editText;
    private OnTextEditListener listener;
    private TextInputLayout inputLayout;
    private View confirmButton;

    private void setupEditText() {
        inputLayout = (TextInputLayout) findViewById(R.id.a92);
        editText = (EditText) findViewById(R.id.jr);
        SpannableString hint = new SpannableString(getContext().getString(R.string.photo_edit_hint));
        // The hint is drawn at 14 dip (second argument true) over its whole length, whatever the
        // field's own text size is.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
        hint.setSpan(sizeSpan, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(hint));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Here s is still the text before the edit, so this state can be stale;
                // onTextChanged below sets it again from the new text.
                confirmButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter appears once the text reaches 180 characters: 179 characters keep it
                // hidden, 180 show it.
                inputLayout.setCounterEnabled(s.length() >= 180);
                // Trimming keeps the button disabled for whitespace-only text such as three
                // spaces.
                confirmButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for text set through setInputText, not only for typing.
                if (listener != null) listener.onTextEdited(s.toString());
            }
        });
    }

    public interface OnTextEditListener {
        void onTextEdited(String text);
        void onConfirm(String text);
    }

    public PhotoEditDialog(Context context) {
        this(context, 0);
    }

    public PhotoEditDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.d5);
        // The button is looked up before setupEditText runs because the watcher dereferences it.
        confirmButton = findViewById(R.id.qq);
        confirmButton.setOnClickListener(v -> {
            // The untrimmed text is sent, so surrounding spaces reach the listener.
            if (listener != null) listener.onConfirm(editText.getText().toString());
            dismiss();
        });
        setupEditText();
    }

    public void enterEditMode() {
        Logger.d("enterEditMode");
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public void setInputText(String s) {
        editText.setText(s);
        editText.setSelection(editText.getText().length());
    }

    public void setListener(OnTextEditListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden through the focused view's window token while the window still
        // exists; if focus is not on a text view, nothing is hidden.
        View v = getCurrentFocus();
        if (v instanceof TextView) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // open the keyboard shortly after the dialog is shown, on the main thread
        rx.Observable.just("").delay(100L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                enterEditMode();
            }
        });
    }
}
