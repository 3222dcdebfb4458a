/*
 * Loads both images and videos from external MediaStore as one list. onCreateLoader builds an
 * image query and a video query, and each skips the bucket named after the app's pictures
 * directory. MergeTaskLoader runs both queries on its own background thread and joins the two
 * cursors, images first. onLoadFinished then turns every row into a MediaItem, sorts the whole
 * list newest first and passes it to the callback.
 */
package in.fenravo.ui.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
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
import java.util.Collections;
import java.util.List;

/**
 * Load media items with MergeTaskLoader
 */
public class FilesLoader extends MediaCursorCallbacks {

    public FilesLoader(Context context, LoadCallback cursorHelper) {
        super(context, cursorHelper);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @NonNull Cursor cursor) {
        Logger.d("FilesLoader onLoadFinished " + loader + " " + cursor);
        List<MediaItem> items = new ArrayList<>();
        // Move to before the first row, so the loop starts at row 0 even if an earlier delivery of
        // the same cursor left it further along.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            MediaItem item = new MediaItem();
            // Column indexes are looked up on every row because a MergeCursor reports the columns
            // of whichever child cursor it is on, and the image and video projections differ.
            item.setUrl(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
            item.setAddTime(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)));
            //视频
            if (cursor.getColumnIndex(MediaStore.Video.Media.DURATION) != -1) {
                item.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                item.setType(1);
            } else {
                item.setType(0);
            }
            items.add(item);
        }
        // Each query is already sorted newest first, but the merged cursor puts all images before
        // all videos, so a full descending sort on DATE_ADDED is needed. For example, an image
        // added at 200 and a video added at 300 end up video first.
        Collections.sort(items, (o1, o2) -> Integer.compare(o2.getAddTime(), o1.getAddTime()));
        // If no callback was given, the list is built and then dropped.
        if (cursorHelper != null) {
            cursorHelper.onItemsLoaded(items);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        //image
        CursorLoader imageLoader = new CursorLoader(context);
        // The image query returns the path and add time, skips the app's own pictures bucket, and
        // sorts newest first.
        imageLoader.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imageLoader.setProjection(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
        imageLoader.setSelection(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " <> ?");
        imageLoader.setSelectionArgs(new String[]{new File(StoragePaths.fenravoPicturesDir).getName()});
        imageLoader.setSortOrder(MediaStore.Images.Media.DATE_ADDED + " desc");
        //video
        CursorLoader videoLoader = new CursorLoader(context);
        videoLoader.setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoLoader.setProjection(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION});
        videoLoader.setSortOrder(MediaStore.Video.Media.DATE_ADDED + " desc");
        videoLoader.setSelection(MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " <> ?");
        videoLoader.setSelectionArgs(new String[]{new File(StoragePaths.fenravoPicturesDir).getName()});
        // The array order sets the row order of the merged cursor: image rows come first, then
        // video rows.
        return new MergeTaskLoader(context, new CursorLoader[]{imageLoader, videoLoader});
    }

    /**
     * Runs each child CursorLoader's query one after another inside its own loadInBackground. The
     * child loaders are never started themselves, so only their query settings are used.
     */
    static class MergeTaskLoader extends CursorLoader {
        CursorLoader[] loaders;

        MergeTaskLoader(@NonNull Context context, CursorLoader[] loaders) {
            super(context);
            Logger.d("MergeTaskLoader init");
            context.getApplicationContext();
            this.loaders = loaders;
            // At least one child loader is required; a null or empty array fails here when the
            // loader is built.
            if (loaders == null || loaders.length == 0) {
                throw new IllegalArgumentException(" must have at last one loader");
            }
        }

        @Override
        public Cursor loadInBackground() {
            Logger.d("FilesLoader loadInBackground");
            Cursor[] cursors = new Cursor[loaders.length];
            int i = 0;
            for (CursorLoader loader : loaders) {
                Cursor cursor = loader.loadInBackground();
                cursors[i++] = cursor;
            }
            // The merged cursor walks the child cursors in array order, so it holds every image
            // row followed by every video row.
            return new MergeCursor(cursors);
        }
    }


}
