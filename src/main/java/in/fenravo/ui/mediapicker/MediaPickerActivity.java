/*
 * Puts a toolbar over the picker fragment, with menu actions that open the system picker for
 * images or videos. The system picker uses the media type as its request code, so onActivityResult
 * can recognise its results and return their URI. The fragment sets its own result and finishes
 * this activity. Camera permission results that arrive here are passed on to the fragment.
 */
package in.fenravo.ui.mediapicker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;

/**
 * Hosts MediaPickerFragment for the type in "fenravo_item_type" and returns the chosen media URI to
 * the caller.
 */
public class MediaPickerActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    private int itemType;
    private Menu menu;

    private MediaPickerFragment pickerFragment;

    private void initViews() {
        View rootContainer = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(rootContainer);
        setViewPadding(rootContainer, true, false);
        setViewPadding(findViewById(R.id.lx), false, true);

        Toolbar toolbar = findViewById(R.id.p0);
        // 0 = image, 1 = video, anything else = gallery contribution
        toolbar.setTitle(itemType == 0 ? R.string.select_image :
                (itemType == 1 ? R.string.select_video : R.string.contribute_gallery));
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * mediaType is also the request code, and onActivityResult relies on it to tell these results
     * apart; values other than 0 and 1 send ACTION_PICK with no data or type.
     */
    private void pickFromSystem(int mediaType) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (mediaType == 0) {
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else if (mediaType == 1) {
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        }
        try {
            startActivityForResult(intent, mediaType);
        } catch (ActivityNotFoundException e) {
            Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            Toast.makeText(this, R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only codes 0 and 1 from pickFromSystem are handled here. Requests started by the
        // fragment carry a code encoded by the support library, so they go to super, which routes
        // them to the fragment.
        boolean result = false;
        if (resultCode == RESULT_OK) {
            if (requestCode == 0 || requestCode == 1) {
                result = true;
            }
        }

        if (result) {
            Intent intent = new Intent();
            // With no returned URI the activity still finishes but sets no result, so the caller
            // gets the default cancelled result.
            if (data != null && data.getData() != null) {
                intent.setData(data.getData());
                setResult(RESULT_OK, intent);
            }
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        // Without the extra the type defaults to 0, meaning image; the same value goes to the
        // fragment below.
        itemType = getIntent().getIntExtra("fenravo_item_type", 0);
        initViews();

        pickerFragment = MediaPickerFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("fenravo_item_type", itemType);
        pickerFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.lx, pickerFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.c, menu);
        // For images the video item R.id.vz is hidden, because its handler picks a video.
        if (itemType == 0 && this.menu.findItem(R.id.vz) != null) {
            this.menu.findItem(R.id.vz).setVisible(false);
        }
        if (itemType == 1 && this.menu.findItem(R.id.vz) != null) {
            this.menu.findItem(R.id.vw).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // R.id.vw picks an image from the system and R.id.vz a video; returning false leaves the
        // click unconsumed.
        switch (item.getItemId()) {
            case R.id.vw:
                pickFromSystem(0);
                break;
            case R.id.vz:
                pickFromSystem(1);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The picker asks for the camera through this activity (EasyPermissions 3 takes no
     * android.support fragment), so the result is handed on to it here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pickerFragment != null) {
            pickerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
