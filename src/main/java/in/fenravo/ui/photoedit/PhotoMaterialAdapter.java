/*
 * Lists ImageEditTemplate items as selectable tiles for one photo. Each template's type picks the
 * row: types 1 and 2 show the photo at imagePath as a thumbnail with overlay decorations, and type
 * 3 shows the template's own image. Template images come from a file in the hidden sticker
 * directory when one exists; otherwise they come from the network and are then saved there. A
 * click reads the row's position from the view tag written by bind, records it as the selection,
 * rebinds all rows and reports the template to the listener, with type 3 rows also passing the
 * bitmap cached for that position.
 */
package in.fenravo.ui.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.fenravo.data.network.entity.ImageEditTemplate;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.StoragePaths;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;

public class PhotoMaterialAdapter extends RecyclerView.Adapter {
    private List<ImageEditTemplate> items;
    private OnItemClickListener listener;
    private Context context;
    private String imagePath;
    /**
     * Set only by item clicks and not reset by setItems, so it may point at a row of a newly set
     * list.
     */
    private int selectedPosition = -1;//selected item
    /**
     * Keyed by adapter position and filled by ImageViewHolder load callbacks; cleared in setItems
     * because the old positions would not match the new list.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    public interface OnItemClickListener {
        void onItemSelected(ImageEditTemplate template);
        void onItemSelectedWithBitmap(ImageEditTemplate template, Bitmap bitmap);
    }

    public PhotoMaterialAdapter(Context context, String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
    }

    @Override
    public int getItemCount() {
        // Zero rows until setItems supplies a list.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The template's type doubles as the view type: 1 and 2 inflate an ItemViewHolder, 3 an
        // ImageViewHolder.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageEditTemplate template = items.get(position);
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder)holder).bind(template, position);
        } else if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder)holder).bind(template, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
            case 2:
                View view = inflater.inflate(R.layout.ht, parent, false);
                holder = new ItemViewHolder(view);
                break;
            case 3:
                View view3 = inflater.inflate(R.layout.hu, parent, false);
                holder = new ImageViewHolder(view3);
                break;
        }
        return holder;
    }

    public void setItems(List<ImageEditTemplate> items) {
        this.items = items;
        bitmapCache.clear();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View topBadge;
        private View bottomBar;
        private View rightMark;
        private ImageView imageOne;
        private ImageView imageTwo;
        /**
         * These instance initializers run right after super(itemView), so itemView is already set
         * when they search it.
         */
        private ImageView thumbnail; { thumbnail = (ImageView)itemView.findViewById(R.id.z0); }
        private ImageView stateIcon; { stateIcon = (ImageView)itemView.findViewById(R.id.z1); }
        private View selectedBorder; { selectedBorder = itemView.findViewById(R.id.wg); }

        ItemViewHolder(View itemView) {
            super(itemView);
            topBadge = itemView.findViewById(R.id.a_e);
            bottomBar = itemView.findViewById(R.id.dc);
            rightMark = itemView.findViewById(R.id.qr);
            imageOne = (ImageView)itemView.findViewById(R.id.de);
            imageTwo = (ImageView)itemView.findViewById(R.id.dh);
            itemView.setOnClickListener(v -> {
                // The tag holds the position written by the last bind.
                int pos = (Integer)v.getTag();
                selectedPosition = pos;
                // Rebinding every row is what hides the border of the previously selected row.
                notifyDataSetChanged();
                if (listener != null) listener.onItemSelected(items.get(pos));
            });
        }

        void bind(ImageEditTemplate template, int pos) {
            switch (template.getType()) {
                case 2:
                    // Type 2 decorations depend only on position: row 0 shows rightMark only, row
                    // 1 topBadge only, row 2 bottomBar only, row 3 both topBadge and bottomBar,
                    // and rows from 4 on bottomBar only.
                    rightMark.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
                    topBadge.setVisibility(pos == 1 || pos == 3 ? View.VISIBLE : View.GONE);
                    bottomBar.setVisibility(pos < 2 && pos != 3 ? View.GONE : View.VISIBLE);
                    break;

                case 1:
                    String fileName = CommonUtils.getFileName(template.getImageUrl());
                    // The local copy is named by the file name taken from the image URL, so
                    // templates whose URLs end in the same name share one file.
                    File file = new File(StoragePaths.hiddenStickerDir+"/"+fileName);
                    if (file.exists()) {
                        // Image location 1 loads into imageOne; any other value loads into
                        // imageTwo, which is shown only for location 2.
                        MediaLoader.loadFileBitmap(context, template.getImageLocation() == 1?
                                imageOne : imageTwo, file);
                    } else {
                        MediaLoader.loadBitmap(context, template.getImageLocation() == 1?
                                imageOne : imageTwo, template.getImageUrl(), new MediaLoader.LoadCallback() {
                            @Override
                            public void onLoaded(Rect rect, Object loaded) {
                                if (loaded instanceof Bitmap) {
                                    // Saving the downloaded bitmap lets the next bind take the
                                    // file branch instead of the network.
                                    CommonUtils.saveBitmapToSdcard(StoragePaths.hiddenStickerDir, fileName, (Bitmap) loaded);
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                Logger.e("loadFail:");
                            }
                        }, 0);
                    }
                    // Property values 1 and 2 select different badge icons; any other value hides
                    // the badge.
                    if (template.getProperty() == 1) {
                        stateIcon.setImageResource(R.drawable.lj);
                        stateIcon.setVisibility(View.VISIBLE);
                    } else if (template.getProperty() == 2) {
                        stateIcon.setImageResource(R.drawable.jn);
                        stateIcon.setVisibility(View.VISIBLE);
                    } else stateIcon.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    imageOne.setVisibility(template.getImageLocation() == 1 ? View.VISIBLE : View.GONE);
                    imageTwo.setVisibility(template.getImageLocation() == 2 ? View.VISIBLE : View.GONE);
                    break;
            }
            selectedBorder.setVisibility(pos == selectedPosition ? View.VISIBLE : View.GONE);
            // Rows of type 1 and 2 always show the edited photo as their thumbnail, reloaded from
            // imagePath on each bind.
            MediaLoader.loadFileBitmap(context, thumbnail, new File(imagePath));
            itemView.setTag(pos);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView selectedBorder;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.z2);
            selectedBorder = (ImageView)itemView.findViewById(R.id.wg);
            itemView.setOnClickListener(v -> {
                int pos = (Integer)v.getTag();
                selectedPosition = pos;
                notifyDataSetChanged();
                Logger.d("onClick selectId:"+selectedPosition);
                // The bitmap passed is whatever a load callback cached for this position, or null
                // if none has arrived yet.
                if (listener != null) listener.onItemSelectedWithBitmap(items.get(pos), bitmapCache.get(pos));
            });
        }

        void bind(ImageEditTemplate template, int pos) {
            String fileName = CommonUtils.getFileName(template.getImageUrl());
            File file = new File(StoragePaths.hiddenStickerDir+"/"+fileName);
            if (file.exists()) {
                MediaLoader.loadFileOriginal(context, image, file, new MediaLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Rect rect, Object loaded) {
                        // The file branch fills the cache without writing to disk, since the file
                        // already exists.
                        if (loaded instanceof Bitmap) bitmapCache.append(pos, (Bitmap)loaded);
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                });
            } else {
                MediaLoader.loadOriginalBitmap(context, image, template.getImageUrl(), new MediaLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Rect rect, Object loaded) {
                        if (loaded instanceof Bitmap) {
                            bitmapCache.append(pos, (Bitmap)loaded);
                            // A network load both feeds the click cache and stores the file for
                            // later binds.
                            CommonUtils.saveBitmapToSdcard(StoragePaths.hiddenStickerDir, fileName, (Bitmap)loaded);
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        Logger.e("loadFail:");
                    }
                }, 0);
            }
            selectedBorder.setVisibility(selectedPosition == pos ?
                    View.VISIBLE : View.GONE);
            itemView.setTag(pos);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
