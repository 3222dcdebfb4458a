/*
 * Friend tab built on FenravoFragment. newInstance passes the tab both as the "fenravo_tab"
 * argument and directly through setTab. initViews adds a search button that opens
 * FenravoSearchActivity with tab_id -104, stops list children from taking focus, makes the adapter
 * editable and applies the current skin to the content view.
 */
package in.fenravo.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.gp.R;
import in.fenravo.ui.search.FenravoSearchActivity;

public class FenravoFriendFragment extends FenravoFragment {
    /**
     * The tab is set directly so it is available at once, and stored in the arguments so it
     * survives fragment recreation.
     */
    public static FenravoFriendFragment newInstance(FenravoHomeTab tab) {
        FenravoFriendFragment fragment = new FenravoFriendFragment();
        Bundle args = new Bundle();
        args.putParcelable("fenravo_tab", tab);
        fragment.setArguments(args);
        fragment.setTab(tab);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentView.findViewById(R.id.a3r).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), FenravoSearchActivity.class);
            intent.putExtra("tab_id", -104);
            startActivity(intent);
        });

        ((RecyclerView) contentView.findViewById(R.id.o_)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        setAdapterEditable(true);
        // Skinning runs last so it reaches the views configured above.
        SkinManager.getInstance().injectSkin(contentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
