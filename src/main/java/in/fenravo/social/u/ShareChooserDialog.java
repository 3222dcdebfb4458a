/*
 * Shows a bottom sheet with a four-column grid of three fixed share entries and shares through
 * SocialManager when one is tapped. The constructor builds the views and adapter, then fills a
 * list of ApplicationInfo objects used only to hold an icon and a name; the dialog is the
 * adapter's click listener. onItemClick finds the tapped entry by position, picks a channel number
 * from its name and dismisses. dismiss then releases the list, the adapter and the activity.
 */
package in.fenravo.social.u;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.entities.ShareInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareChooserDialog extends BottomSheetDialog implements OnItemClickListener {
    private Activity activity;
    private ShareInfo shareInfo;

    private RecyclerView recyclerView;
    private TextView titleView;

    private ShareAppAdapter adapter;

    private List<ApplicationInfo> apps;

    public ShareChooserDialog(Context context) {
        this(context, 0);
    }

    public ShareChooserDialog(Context context, int theme) {
        super(context, theme);
        // The context must be an Activity for this cast.
        activity = (Activity) context;
        // initViews must run first, because loadApps hands the list to the adapter created there.
        initViews(context);
        loadApps(context);
    }

    private void loadApps(Context ctx) {
        apps = new ArrayList<>();

        // These objects are not read from the package manager. Only icon and name are set, and
        // name is the key that onItemClick matches on.
        ApplicationInfo facebook = new ApplicationInfo();
        facebook.icon = R.drawable.j9;
        facebook.name = "Facebook";

        apps.add(facebook);

        ApplicationInfo googlePlus = new ApplicationInfo();
        googlePlus.icon = R.drawable.jk;
        googlePlus.name = "Google+";
        apps.add(googlePlus);

        ApplicationInfo more = new ApplicationInfo();
        more.icon = R.drawable.lg;
        more.name = "More";
        apps.add(more);

        adapter.setApps(apps);
    }

    private void initViews(Context context) {
        setContentView(R.layout.d4);

        titleView = (TextView) findViewById(R.id.a6d);

        // Spacing goes above and below each cell only; left and right are 0.
        int space = context.getResources().getDimensionPixelOffset(R.dimen.gn);
        SpacingItemDecoration decoration = new SpacingItemDecoration(0, space, 0, space);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);

        // Layout type 1 gives rows with an icon and a name.
        adapter = new ShareAppAdapter(1);
        adapter.setListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.a67);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void dismiss() {
        // Clearing apps also empties the adapter's list, because both hold the same object.
        if (apps != null) {
            apps.clear();
            apps = null;
        }

        if (adapter != null) {
            adapter.clearApps();
            adapter = null;
        }

        activity = null;

        super.dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes apps directly, because the adapter shows that same list. For
        // example, position 2 is the "More" entry, which clears imageUrl and shares with channel
        // 5. A name that matches none of the three strings shares nothing but still dismisses.
        ApplicationInfo app = apps.get(position);
        if (TextUtils.equals(app.name, "Facebook")) {
            SocialManager.getInstance().share(activity, 1, shareInfo);
        } else if (TextUtils.equals(app.name, "Google+")) {
            SocialManager.getInstance().share(activity, 2, shareInfo);
        } else if(TextUtils.equals(app.name, "More")){
            shareInfo.setImageUrl(null);
            SocialManager.getInstance().share(activity, 5, shareInfo);
        }

        dismiss();
    }

    public static class ShareChooserBuilder {
        private String title;
        private ShareInfo shareInfo;
        private Activity activity;

        public ShareChooserBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareChooserBuilder setShareInfo(ShareInfo shareInfo) {
            this.shareInfo = shareInfo;
            return this;
        }

        public ShareChooserDialog build() {
            ShareChooserDialog dialog = new ShareChooserDialog(activity);
            // A null or empty title leaves the title view untouched.
            if (!TextUtils.isEmpty(title))
                dialog.setTitle(title);
            // Without setShareInfo, the dialog keeps a null shareInfo.
            if (shareInfo != null)
                dialog.setShareInfo(shareInfo);
            return dialog;
        }
    }
}
