/*
 * Loads only images from external MediaStore, skipping the app's own pictures bucket and sorting
 * newest first. Each row becomes a type 0 MediaItem that holds just its file path. The list goes
 * to the callback, and addTime and duration are left unset.
 */
package in.fenravo.ui.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.orhanobut.logger.Logger;

import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads image items
 */
public class ImagesLoader extends MediaCursorCallbacks {
    /**
     * Only DATA is projected, so DATA is the only column onLoadFinished can read.
     */
    private final String[] projection = {MediaStore.Images.Media.DATA};

    public ImagesLoader(Context context, LoadCallback cursorHelper) {
        super(context, cursorHelper);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @NonNull Cursor cursor) {
        Logger.d(" onLoadFinished " + loader + " " + cursor);
        List<MediaItem> items = new ArrayList<>();
        // The cursor comes from a single query, so the column index is looked up once, before the
        // loop.
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // Move to before the first row so that a cursor delivered again is read from its start.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final String url = cursor.getString(columnIndex);
            MediaItem item = new MediaItem();
            item.setType(0);
            item.setUrl(url);
            items.add(item);
        }
        // With a null callback the built list is dropped.
        if (cursorHelper != null)
            cursorHelper.onItemsLoaded(items);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        CursorLoader cursorLoader = new CursorLoader(context);
        cursorLoader.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        cursorLoader.setProjection(projection);
        // The "<> ?" selection binds the last path segment of the app's pictures directory, so
        // images in the bucket with that display name are left out.
        cursorLoader.setSelection(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " <> ?");
        cursorLoader.setSelectionArgs(new String[]{new File(StoragePaths.fenravoPicturesDir).getName()});
        cursorLoader.setSortOrder(MediaStore.Images.Media.DATE_ADDED + " desc");
        return cursorLoader;
    }
}
