/*
 * A row widget that inflates its layout into itself and then works in one of two modes. In image
 * mode (setImageName) the image is shown and the text field is hidden. In text mode
 * (configureInput or setEditText) the field is shown with a hint and a length limit. Image taps
 * and every text change go to one optional EditBarListener, and edits are tagged with the id from
 * setTextEditId so one listener can tell several bars apart.
 */
package in.fenravo.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.fenravo.gp.R;

public class TempletEditBar extends RelativeLayout {
  private ImageView imageView;
  private TextView nameText;
  private EditText inputEdit;
  private EditBarListener editBarListener;
  /**
   * Passed back unchanged with each text edit, and 0 until setTextEditId is called.
   */
  private int textEditId;

  public void setEditBarListener(EditBarListener editBarListener) {
    this.editBarListener = editBarListener;
  }

  public void setImageName(String name) {
    nameText.setText(name);
    imageView.setVisibility(VISIBLE);
    inputEdit.setVisibility(GONE);
  }

  public void setTextEditId(int textEditId) {
    this.textEditId = textEditId;
  }

  public void setTextName(String name) {
    nameText.setText(name);
    setBackgroundResource(R.drawable.bm);
  }

  public TempletEditBar(Context context) {
    this(context, null);
  }

  public TempletEditBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TempletEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The child views are looked up here, so every setter that touches them relies on this having
    // run. Each constructor reaches it through this three-argument one.
    initViews(context);
  }

  private void initViews(Context context) {
    LayoutInflater.from(context).inflate(R.layout.iq, this, true);
    nameText = (TextView) findViewById(R.id.m2);
    imageView = (ImageView) findViewById(R.id.m0);
    imageView.setOnClickListener(v -> {
      if (editBarListener != null) {
        editBarListener.onImageClicked(imageView);
      }
    });
    inputEdit = (EditText) findViewById(R.id.m1);
    inputEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (editBarListener != null) {
          // This also fires for text set in code, so setEditText reports its starting text to a
          // listener that is already set.
          editBarListener.onTextEdited(s.toString(), textEditId);
        }
      }
    });
  }

  public void configureInput(String hint, int maxLength, int currentInputType) {
    inputEdit.setHint(hint);
    // Zero keeps the field's current input type, so an input type of zero can't be chosen through
    // this method.
    if (currentInputType != 0) {
      inputEdit.setInputType(currentInputType);
    }
    //设置长度
    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
    // setFilters replaces whatever filters the field had with this single length limit.
    inputEdit.setFilters(new InputFilter[]{lengthFilter});
    inputEdit.setVisibility(VISIBLE);
  }

  /**
   * Text mode: the field gets the hint and length limit first, then its starting text.
   */
  public void setEditText(String text, String hint, int maxLength) {
    configureInput(hint, maxLength, 0);
    // The limit is already in place, so a longer starting text is cut: with maxLength 5, "abcdefg"
    // shows as "abcde".
    inputEdit.setText(text);
  }

  public interface EditBarListener {
    void onImageClicked(ImageView imageView);

    void onTextEdited(String str, int inEditTextId);
  }
}
