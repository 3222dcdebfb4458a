/*
 * Label picker that hosts a label list fragment under a search box; every text change passes the
 * whole query to the fragment's search. onCreate reuses a list fragment already attached to
 * R.id.lx instead of adding a second one; otherwise it creates one for the tab id from the intent.
 * start opens the screen for a result with request code 11008.
 */
package in.fenravo.ui.label;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.ui.play.FenravoLabelListFragment;
import in.fenravo.utils.KeyboardResizer;

/**
 * Label picker with a search box over an FenravoLabelListFragment placed in R.id.lx. It reports
 * RESULT_OK on back only after setResultOk(true).
 */
public class FenravoLabelListActivity extends BaseActivity {
    private EditText searchEdit;
    private FenravoLabelListFragment listFragment;
    /**
     * Used when the intent has no "tab_id" extra.
     */
    private int tabId = 103;
    private boolean resultOk = false;


    private void initViews() {
        View rootView = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(rootView);
        setViewPadding(rootView, true, false);
        findViewById(R.id.a9s).setOnClickListener(v -> onBackPressed());

        searchEdit = (EditText) findViewById(R.id.a_7);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including when the box is cleared to empty text.
                listFragment.search(s.toString());
            }
        });

        setViewPadding(findViewById(R.id.lx), false, true);
    }

    /**
     * The only way to make back report RESULT_OK; without this call no result is set and the
     * caller gets the default cancel.
     */
    public void setResultOk(boolean ok) {
        resultOk = ok;
    }

    @Override
    public void onBackPressed() {
        if (resultOk) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            KeyboardResizer.attach(this);
        }
        initViews();
        if (getIntent() != null) {
            tabId = getIntent().getIntExtra("tab_id", 103);
        }

        FragmentManager fragManager = getSupportFragmentManager();
        // A fragment may already sit in the container, for example after the activity is
        // recreated. It is reused so that no second copy is added.
        if (fragManager.findFragmentById(R.id.lx) instanceof FenravoLabelListFragment) {
            listFragment = (FenravoLabelListFragment) fragManager.findFragmentById(R.id.lx);
            return;
        }
        listFragment = FenravoLabelListFragment.newInstance(FenravoHomeTab.fromEntity(
                new TabInfo(tabId, getString(R.string.select_label))));

        // Begin the transaction
        FragmentTransaction ft = fragManager.beginTransaction();

        ft.add(R.id.lx, listFragment);

        // Complete the changes added above
        ft.commit();
    }


    public static void start(BaseFragment fragment, int tabId) {
        Intent intent = new Intent(fragment.getContext(), FenravoLabelListActivity.class);
        intent.putExtra("tab_id", tabId);
        fragment.startActivityForResult(intent, 11008);
    }
}
