/*
 * Full-screen viewer for one image URL passed in by start; a tap anywhere on the image closes it.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Priority;

import com.github.chrisbanes.photoview.PhotoView;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;

public class ShowImageActivity extends BaseActivity {

    private PhotoView photoView;
    private String imageUrl;

    /**
     * The URL travels under the image_url extra, which onCreate reads back.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("image_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.at);

        applySystemBarStyle("", "");

        photoView = (PhotoView) findViewById(R.id.a5_);

        photoView.setOnClickListener(view -> finish());

        // A missing or empty extra shows the R.drawable.nt drawable directly. A non-empty URL is
        // handed to MediaLoader, which also receives that same drawable.
        imageUrl = getIntent().getStringExtra("image_url");
        if (!TextUtils.isEmpty(imageUrl)) {
            MediaLoader.loadThumbBitmap(this, photoView, imageUrl, null, 0,
                    R.drawable.nt, Priority.NORMAL);
        } else {
            photoView.setImageResource(R.drawable.nt);
        }
    }
}
