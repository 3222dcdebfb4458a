/*
 * Lays out an item's images in a grid: setFenravoItem builds the shared imageUrls array, chooses
 * the column count and refreshes the adapter. The adapter reads imageUrls and the item to make one
 * square cell per URL. Taps on cells are forwarded to an optional listener with their position.
 * The adapter is attached in every constructor but returns no cells until an item with images is
 * set.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;

/**
 * Thumbnail grid for an FenravoItem. It uses 2 columns for 2 or 4 images, otherwise 3, and shows at
 * most 9.
 */
public class MulitPhotoGridView extends GridView {

    private PhotoGridAdapter adapter = new PhotoGridAdapter();
    private String[] imageUrls;
    private PhotoClickListener clickListener;
    private FenravoItem item;

    public MulitPhotoGridView(Context context) {
        super(context);
        setup();
    }

    public MulitPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MulitPhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public void setFenravoItem(FenravoItem item) {
        this.item = item;
        // Type 11 takes URLs from the sub-media list; with no sub-media it returns early, leaving
        // the previous URLs, columns and adapter as they were.
        if (item.fenravoType == 11) {
            if (item.subMedias == null || item.subMedias.size() <= 0) {
                return;
            }
            imageUrls = new String[item.subMedias.size()];
            for (int i = 0; i < item.subMedias.size(); i++) {
                imageUrls[i] = item.subMedias.get(i).getMediaUrl();
            }
        } else if (!TextUtils.isEmpty(item.mediaPreviewUrl)) {
            // A comma-separated preview string becomes one URL per part, e.g. "a,b,c" gives 3
            // URLs.
            imageUrls = item.mediaPreviewUrl.split(",");
        }
        // If neither branch set URLs, the previous item's array is still in place and is shown
        // again.
        if (imageUrls != null && (imageUrls.length == 2 || imageUrls.length == 4)) {
            setNumColumns(2);
        } else {
            setNumColumns(3);
        }
        adapter.notifyDataSetChanged();
        // Setting the adapter again after notifying makes the grid rebuild its cells.
        setAdapter(adapter);
    }

    public void setMulitPhotoClickListener(PhotoClickListener l) {
        clickListener = l;
    }

    private void setup() {
        setAdapter(adapter);
        // Taps are ignored until a listener is set.
        setOnItemClickListener((parent, view, position, id) -> {
            if (clickListener != null) {
                clickListener.onPhotoClick(position, view);
            }
        });
    }

    public interface PhotoClickListener {
        void onPhotoClick(int position, View view);
    }

    private class PhotoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No URLs yet means an empty grid.
            if (imageUrls == null)
                return 0;
            else {
                // at most nine photos are shown
                return imageUrls.length <= 9 ? imageUrls.length : 9;
            }
        }

        @Override
        public Object getItem(int position) {
            return imageUrls[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells get a background for the current theme when created; reused cells keep the
            // one they were made with.
            if (convertView == null) {
                convertView = new SqureImageView(parent.getContext());
                boolean isNightMode = SkinManager.getInstance().needChangeSkin();
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), isNightMode ? R.color.card_media_bg_night
                        : R.color.card_media_bg_day));
            }
            // A cell is marked as GIF only when a sub-media exists at its position and has subType
            // 3.
            if (item.subMedias != null && item.subMedias.size() > position) {
                if (item.subMedias.get(position).getSubType().intValue() == 3) {
                    ((SqureImageView) (convertView)).setGif(true);
                }
            }

            // The position is below getCount, so it always indexes within imageUrls.
            MediaLoader.loadBitmap(parent.getContext(), (SqureImageView) convertView,
                    imageUrls[position], null, 0);
            return convertView;
        }
    }
}
