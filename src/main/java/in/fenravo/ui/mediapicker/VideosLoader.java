/*
 * Loads only videos from external MediaStore, skipping the app's own pictures bucket and sorting
 * newest first. Each row becomes a type 1 MediaItem holding its path and duration. The list goes
 * to the callback, and addTime is left unset.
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

import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads video items
 */
public class VideosLoader extends MediaCursorCallbacks {

    /**
     * DURATION is projected because onLoadFinished reads it into every item, and the adapter
     * unboxes it to show the duration text.
     */
    private final String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};

    public VideosLoader(Context context, LoadCallback cursorHelper) {
        super(context, cursorHelper);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @NonNull Cursor cursor) {
        List<MediaItem> videos = new ArrayList<>();
        // A single query backs this cursor, so both column indexes are looked up once, before the
        // loop.
        int urlIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        // Move to before the first row so that a cursor delivered again is read from its start.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final String url = cursor.getString(urlIndex);
            final long duration = cursor.getLong(durationIndex);
            MediaItem item = new MediaItem();
            item.setUrl(url);
            item.setDuration(duration);
            item.setType(1);
            videos.add(item);
        }
        // With a null callback the list is dropped.
        if (cursorHelper != null)
            cursorHelper.onItemsLoaded(videos);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        CursorLoader cursorLoader = new CursorLoader(context);
        cursorLoader.setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        cursorLoader.setProjection(projection);
        cursorLoader.setSortOrder(MediaStore.Video.Media.DATE_ADDED + " desc");
        // The bound argument is the last path segment of the app's pictures directory, so videos
        // in the bucket with that display name are left out.
        cursorLoader.setSelection(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " <> ?");
        cursorLoader.setSelectionArgs(new String[]{new File(StoragePaths.fenravoPicturesDir).getName()});
        return cursorLoader;
    }
}
