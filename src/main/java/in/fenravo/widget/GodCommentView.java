/*
 * Shows an item's featured comment as one colored line, with the user name in the title color and
 * the text in the summary color, both from the current skin. Clicking the whole view reports the
 * item's author and the comment text to an optional listener.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zhy.changeskin.ResourceManager;
import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;

public class GodCommentView extends ConstraintLayout {

    /**
     * Found in onFinishInflate, so it stays null when the view is built in code without inflated
     * children.
     */
    private TextView commentView;

    private FenravoItem item;
    private GodCommentClickListener clickListener;

    public GodCommentView(Context context) {
        this(context, null);
    }

    public GodCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GodCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        commentView = findViewById(R.id.mg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    public void setGodCommentClickListener(GodCommentClickListener l) {
        clickListener = l;
    }

    /**
     * Needs the view to be inflated, and needs item and item.godComment to be non-null.
     */
    public void setFenravoItem(FenravoItem item) {
        this.item = item;

        // Character.toChars of a code point above 0xFFFF returns two chars, so the prefix takes
        // indices 0 and 1 before the name starts at index 2.
        String content = new String(Character.toChars(0x1F525)) + item.godComment.getUserName()
                + ": " + item.godComment.getContent();
        // For the name "Bo" the string is prefix, "Bo", ":", " ", then the text. spanEnd is 3 + 2
        // = 5, so the title span covers indices 0 to 4, which are the prefix, the name and the
        // colon.
        int spanEnd = 3 + item.godComment.getUserName().length();
        ResourceManager skinResources = SkinManager.getInstance().getResourceManager();
        int cardSummaryTextColor = skinResources.getColor("card_summary_text");
        int titleColor = skinResources.getColor("card_title_text");

        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(titleColor);
        spannableString.setSpan(nameSpan, 0, spanEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan contentSpan = new ForegroundColorSpan(cardSummaryTextColor);
        // Starting at spanEnd + 1 skips the space at index spanEnd, which keeps the default color.
        // An empty comment gives an empty span at the end.
        spannableString.setSpan(contentSpan, spanEnd + 1, content.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        commentView.setText(spannableString);

        // The listener is read at click time, so it can be set before or after the item.
        setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onCommentClick(item.authorId, item.authorName,
                        item.godComment.getContent());
            }
        });
    }

    public interface GodCommentClickListener {
        void onCommentClick(int authorId, String authorName, String content);
    }
}
