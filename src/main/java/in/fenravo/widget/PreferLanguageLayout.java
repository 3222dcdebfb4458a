/*
 * Lets the user pick a preferred language from a three-column grid of the languages in
 * AppConstants, except English, which has its own confirm button, plus a back button. A grid tap
 * or the English button updates the highlight and reports the choice to the listener. The back
 * button only notifies the listener. selectedLanguage and selectedImage are shared by both click
 * paths so each choice can reset the previous highlight.
 */
package in.fenravo.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import in.fenravo.data.network.entity.Language;
import in.fenravo.gp.R;
import in.fenravo.ui.preferLanguage.LanguageAdapter;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferLanguageLayout extends FrameLayout implements View.OnClickListener,
        LanguageAdapter.OnLanguageClickListener {
    private RecyclerView languageList;
    private ImageView backButton;
    private Button confirmButton;
    private List<Language> languages = new ArrayList<>();
    private LanguageAdapter languageAdapter;
    private LanguageSelectListener selectListener;
    private CircleImageView selectedImage;
    /**
     * Handed to the adapter together with the language list.
     */
    private List<Integer> flagResIds = Arrays.asList(R.drawable.k8, R.drawable.k6, R.drawable.kh,
            R.drawable.ka, R.drawable.kg, R.drawable.ki, R.drawable.k7, R.drawable.kb,
            R.drawable.k9, R.drawable.kc, R.drawable.k_, R.drawable.k5);
    /**
     * Starts as an empty Language so onLanguageClick has a value to compare against before any
     * choice.
     */
    private Language selectedLanguage = new Language();

    public PreferLanguageLayout(Context context) {
        this(context, null);
    }

    public PreferLanguageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setLanguageSelectListener(LanguageSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Runs once from onFinishInflate; calling it again would append every language a second time.
     */
    private void initViews() {
        languageList = (RecyclerView) findViewById(R.id.sj);
        backButton = (ImageView) findViewById(R.id.ip);
        confirmButton = (Button) findViewById(R.id.rq);
        confirmButton.setOnClickListener(this);

        backButton.setImageResource(R.drawable.ic_base_back_day);
        backButton.setOnClickListener(this);

        languageList.setLayoutManager(new CustomStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Names and labels are paired by index, so languageLabels needs at least as many entries
        // as languageNames.
        for (int i = 0; i < AppConstants.languageNames.length; i++) {
            Language language = new Language();
            language.setText(AppConstants.languageNames[i]);
            language.setValue(AppConstants.languageLabels[i]);
            languages.add(language);
        }
        // English has its own button, so it is left out of the list
        Language english = new Language();
        english.setValue("English");
        // List.remove goes by Language.equals and drops at most the first matching entry; if none
        // matches, the list is left unchanged.
        languages.remove(english);
        languageAdapter = new LanguageAdapter(getContext(), languages, flagResIds);
        languageList.setAdapter(languageAdapter);
        languageAdapter.setOnLanguageClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ip: {
                if (selectListener != null) {
                    selectListener.onBack();
                }
                break;
            }
            case R.id.rq: {
                // Highlights the English button's own stroke, resets the previously selected
                // flag's border and reports English. Unlike a grid tap, it reports even when
                // English is already chosen. The button's background must be a GradientDrawable
                // for the cast.
                Language selected = new Language();
                selected.setValue("English");
                selected.setText("English");
                ((GradientDrawable) v.getBackground()).setStroke(CommonUtils.dpToPx(1.0F), ContextCompat.
                        getColor(getContext(), R.color.d0));
                if (selectedImage != null) {
                    selectedImage.setBorderColor(ContextCompat.getColor(getContext(), R.color.fq));
                }
                selectedLanguage = selected;
                if (selectListener != null) {
                    selectListener.onLanguageConfirmed(selected);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLanguageClick(CircleImageView view, Language language) {
        // A tap on the language already selected, compared by display text, does nothing.
        // Otherwise the previous flag's border and the English button's stroke are reset, the
        // tapped flag is highlighted and becomes the current selection, and the listener is told.
        if (language != null && !language.getText().equals(selectedLanguage.getText())) {
            if (selectedImage != null) {
                selectedImage.setBorderColor(ContextCompat.getColor(getContext(), R.color.fq));
            }
            ((GradientDrawable) confirmButton.getBackground()).setStroke(CommonUtils.dpToPx(1.0F),
                    ContextCompat.getColor(getContext(), R.color.aa));
            view.setBorderColor(ContextCompat.getColor(getContext(), R.color.d0));
            selectedImage = view;
            selectedLanguage = language;
            if (selectListener != null) {
                selectListener.onLanguageConfirmed(language);
            }
        }
    }

    public interface LanguageSelectListener {
        void onBack();

        void onLanguageConfirmed(Language language);
    }
}
