/*
 * Turns a picked uri into a file system path: getPath chooses a rule by the uri's document
 * authority, then by the app's FileProvider authority, then by its scheme, and sends provider
 * lookups to queryData, which reads the DATA column of the first matching row. Each branch returns
 * on its own, so the order of the checks decides which rule a uri falls under, and a document uri
 * never reaches the scheme checks.
 */
package in.fenravo.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public class FilePathUtils {
    /**
     * The file system path behind a picked uri: file uris give their path; documents of the
     * external storage, downloads and media providers and plain content uris are looked up in their
     * provider; uris of the app's own FileProvider are mapped to their files from the roots of
     * res/xml/file_paths.xml. Returns null when no path can be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // DocumentsContract exists only from KitKat, so on older versions every uri skips this
        // block and goes on to the FileProvider and scheme checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // A document id here looks like "primary:DCIM/a.jpg"; split gives ["primary",
                // "DCIM/a.jpg"] and the result is the external storage root plus "/DCIM/a.jpg".
                // Ids of any other volume give null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already carries the path after its prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                // Any other id must be a number that is appended to the public downloads uri; a
                // non-numeric id gives null instead of an exception.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids look like "image:42": the part before the colon picks the MediaStore
                // table and 42 is matched against its _id column.
                String[] split = docId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryData(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ((context.getPackageName() + ".fileProvider").equals(uri.getAuthority()) && uri.getPathSegments().size() > 1) {
            // The first segment names the root; each root of file_paths.xml has path ".".
            String name = uri.getPathSegments().get(0);
            File root = "external".equals(name) ? Environment.getExternalStorageDirectory()
                    : "files".equals(name) ? context.getFilesDir() : "cache".equals(name) ? context.getCacheDir() : null;
            // For the path "/external/DCIM/a.jpg", name is "external" and substring(name.length()
            // + 2) drops the leading slash, the name and the next slash, leaving "DCIM/a.jpg"
            // under the external storage root. Any other root name gives null.
            return root == null ? null : new File(root, uri.getPath().substring(name.length() + 2)).getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Returns the DATA column of the first row, or null when the cursor is null or empty, the
     * column is missing (getColumnIndexOrThrow throws and the exception is caught) or the query
     * fails; the cursor is closed in every case.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
