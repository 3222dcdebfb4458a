/*
 * Abstract base for cursor loader callbacks: it keeps the context and the LoadCallback that
 * subclasses report loaded media through, and ignores loader resets.
 */
package in.fenravo.ui.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public abstract class MediaCursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    protected LoadCallback cursorHelper;
    protected Context context;

    public MediaCursorCallbacks(Context context, LoadCallback cursorHelper) {
        this.context = context;
        this.cursorHelper = cursorHelper;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
