/*
 * Hosts ImageGalleryFragment for one FenravoItem that start() passes in Intent extras. onCreate
 * finishes at once if the item is missing or its id is 0. Otherwise it styles the system bars,
 * adds the fragment and shows a guide dialog once, tracked by a shared preference flag. The
 * immersive status bar is set up again on every resume and when the guide closes.
 */
package in.fenravo.ui.imgaegallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.showVideo.ShowVideoGuideFragment;
import in.fenravo.utils.SharedPrefsUtils;

/**
 * A [BaseActivity] subclass as the primary container of [ImageGalleryFragment] which displays
 * detail image content.
 */
public class ImageGalleryActivity extends BaseActivity {

    private ImageGalleryFragment galleryFragment;
    private int tab;
    private FenravoItem item;

    private void showGuideIfFirst() {
        // Defaults to true, so the guide shows when the flag has never been written.
        boolean shouldGuide = SharedPrefsUtils.getBoolean3(this, "fenravo_prefs", "first_enter_image_gallery", true);
        if (shouldGuide) {
            ShowVideoGuideFragment guideFragment = ShowVideoGuideFragment.newInstance(R.layout.fn);
            guideFragment.setShowsDialog(true);
            // Back presses and outside touches do not close the guide.
            guideFragment.setCancelable(false);
            guideFragment.setListener(new ShowVideoGuideFragment.OnGuideListener() {
                @Override
                public void onGuideShown(View root) {
                    TextView guideText = (TextView) root.findViewById(R.id.mq);
                    guideText.setText("Swipe up to read more memes");
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Sets up the immersive status bar again once the guide dialog has closed.
                    setupImmersiveStatusBar();
                }
            });
            guideFragment.show(getSupportFragmentManager(), "detailGuide");

            // Written right after show() rather than on dismiss. The guide is therefore not shown
            // again even if the activity ends before the user closes it.
            SharedPrefsUtils.putBoolean3(this, "fenravo_prefs", "first_enter_image_gallery", false);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);

        item = getIntent().getParcelableExtra("fenravo_item");
        // -1 when the caller gave no tab.
        tab = getIntent().getIntExtra("fenravo_tab", -1);
        // Returning here matters: ImageGalleryFragment.newInstance reads item.labels, so it must
        // never receive a null item.
        if (item == null || item.fenravoId == 0) {
            finish();
            return;
        }

        View viewTopLevel = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(viewTopLevel);

        setViewPadding(viewTopLevel, false, false);

        findViewById(R.id.no).setVisibility(View.GONE);

        galleryFragment = ImageGalleryFragment.newInstance(item, tab);
        getSupportFragmentManager().beginTransaction().add(R.id.lx, galleryFragment).commit();
        showGuideIfFirst();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupImmersiveStatusBar();
    }

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static void start(Context context, FenravoItem item, int tab) {
        Intent intant = new Intent(context, ImageGalleryActivity.class);
        intant.putExtra("fenravo_item", item);
        intant.putExtra("fenravo_tab", tab);
        context.startActivity(intant);
    }
}
