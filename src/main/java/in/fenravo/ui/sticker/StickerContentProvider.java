/*
 * Keeps a registry of single-image sticker packs and serves it as a WhatsApp sticker content
 * provider. SharedPreferences maps each pack identifier to the absolute path of its image. insert
 * decodes the image, writes a 96-pixel tray icon beside the other sticker files and records the
 * pack; query builds the metadata and sticker rows from that map, and openAssetFile opens the
 * image or tray icon named in the request. onCreate has to register the URI patterns before any
 * query, type lookup or file request can match. Deleting and updating packs are not supported.
 */
package in.fenravo.ui.sticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import common.util.log.Logger;

import in.fenravo.bean.MessageEvent;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the app's sticker packs to WhatsApp. Inserting an "image_file" path makes a pack of that
 * one image, named after the file, and posts message 3 with the pack identifier; an unusable file
 * posts message 4. WhatsApp reads the packs through metadata, stickers and stickers_asset URIs.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * CONTENT_URI ends in the plain stickers path, the pattern registered as STICKERS_INSERT;
     * insert itself does not look at the URI.
     */
    public static final String AUTHORITY = "in.fenravo.gp.stickercontentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/stickers");

    private static final String METADATA = "metadata";
    private static final String STICKERS = "stickers";
    private static final String STICKERS_ASSET = "stickers_asset";

    private static final int METADATA_ALL = 1;
    private static final int METADATA_SINGLE = 2;
    private static final int STICKERS_SINGLE = 3;
    private static final int STICKER_FILE = 4;
    private static final int STICKERS_INSERT = 5;

    /**
     * One entry per pack, keyed by identifier with the image's absolute path as the value, so each
     * pack holds exactly one image.
     */
    private static final String PREFS_NAME = "sticker_packs";
    private static final String TRAY_SUFFIX = "_tray.png";
    /**
     * Width and height of the tray icon in pixels; the image is stretched to this square whatever
     * its aspect ratio.
     */
    private static final int TRAY_SIZE = 96;

    /**
     * The order of these 13 names must match the order of the values in each row that
     * getPackCursor adds.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link",
            "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy", "sticker_pack_license_agreement", "image_data_version",
            "whatsapp_will_not_cache_stickers", "animated_sticker_pack"};
    private static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // The bare stickers path and stickers followed by one segment are separate patterns, so an
        // identifier segment is what turns a URI into a sticker query.
        matcher.addURI(AUTHORITY, METADATA, METADATA_ALL);
        matcher.addURI(AUTHORITY, METADATA + "/*", METADATA_SINGLE);
        matcher.addURI(AUTHORITY, STICKERS, STICKERS_INSERT);
        matcher.addURI(AUTHORITY, STICKERS + "/*", STICKERS_SINGLE);
        matcher.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", STICKER_FILE);
        return true;
    }

    private SharedPreferences getPacks() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case METADATA_ALL:
                // Every stored identifier becomes one metadata row; an empty store gives an empty
                // cursor, not an error.
                return getPackCursor(new ArrayList<>(getPacks().getAll().keySet()));
            case METADATA_SINGLE: {
                List<String> ids = new ArrayList<>();
                // An unknown identifier gives an empty cursor rather than an exception.
                if (getPacks().contains(uri.getLastPathSegment())) {
                    ids.add(uri.getLastPathSegment());
                }
                return getPackCursor(ids);
            }
            case STICKERS_SINGLE: {
                MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
                // At most one row: the image's file name alone, without its folder, and an empty
                // emoji.
                String path = getPacks().getString(uri.getLastPathSegment(), null);
                if (path != null) {
                    cursor.addRow(new Object[]{new File(path).getName(), ""});
                }
                return cursor;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor getPackCursor(List<String> identifiers) {
        MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
        // The app's own label fills both the pack name and the publisher columns of every row.
        String name = getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
        for (String identifier : identifiers) {
            // The tray icon column names the file identifier plus _tray.png, which openAssetFile
            // looks for in the sticker folder; the store and web link columns are empty and both
            // flags are 0.
            cursor.addRow(new Object[]{identifier, name, name, identifier + TRAY_SUFFIX, "",
                    "", "", "", "", "", "1", 0, 0});
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != STICKER_FILE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        String identifier = segments.get(segments.size() - 2);
        String fileName = segments.get(segments.size() - 1);
        String path = getPacks().getString(identifier, null);
        if (path == null) {
            throw new FileNotFoundException("No sticker pack: " + identifier);
        }
        // Only the tray name is read from the sticker folder; any other name is checked against
        // the stored image path.
        File file = TextUtils.equals(fileName, identifier + TRAY_SUFFIX)
                ? new File(StoragePaths.fenravoStickerDir, fileName) : new File(path);
        // The requested name must equal the real file name, so a pack serves only its own image
        // and tray icon: for pack cat stored as a file cat.webp, stickers_asset/cat/cat.webp opens
        // it while stickers_asset/cat/dog.webp is not found.
        if (!TextUtils.equals(file.getName(), fileName) || !file.exists()) {
            throw new FileNotFoundException("No sticker file: " + uri);
        }
        // Opened read-only from offset 0 with an unknown length, so the reader takes the file to
        // its end.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case METADATA_ALL:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + METADATA;
            case METADATA_SINGLE:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + METADATA;
            case STICKERS_SINGLE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKERS;
            case STICKER_FILE:
                // The type comes from the extension alone: .png gives image/png and any other name
                // is reported as image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                return null;
        }
    }

    /**
     * The pack identifier is the image's file name without its extension.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A null ContentValues and a missing or empty image_file are both treated as no file and
        // end in message 4.
        String imageFile = values == null ? null : values.getAsString("image_file");
        File file = TextUtils.isEmpty(imageFile) ? null : new File(imageFile);
        String identifier = null;
        if (file != null && file.exists()) {
            // Only the last extension is removed: cat.sticker.webp gives cat.sticker, and a name
            // with no dot stays as it is.
            identifier = file.getName().replaceFirst("\\.[^.]*$", "");
            // The tray icon is written before the pack is recorded, so a pack is stored only once
            // its tray icon exists.
            if (!writeTrayIcon(file, new File(StoragePaths.fenravoStickerDir, identifier + TRAY_SUFFIX))) {
                identifier = null;
            }
        }
        if (identifier == null) {
            Logger.error("insert sticker failed: " + imageFile);
            EventBus.getDefault().post(MessageEvent.withId(4));
            return null;
        }
        // An image whose name without its extension matches an existing pack replaces that pack's
        // path, and its tray icon is overwritten as well; apply() saves in the background.
        getPacks().edit().putString(identifier, file.getAbsolutePath()).apply();
        MessageEvent event = MessageEvent.withId(3);
        event.obj = identifier;
        EventBus.getDefault().post(event);
        // Returns the metadata URI of the single new pack, which query answers under
        // METADATA_SINGLE.
        return Uri.parse("content://" + AUTHORITY + "/" + METADATA + "/" + identifier);
    }

    private boolean writeTrayIcon(File image, File tray) {
        // A file that BitmapFactory cannot decode returns null, and the insert fails without
        // writing anything.
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        if (bitmap == null) {
            return false;
        }
        tray.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(tray)) {
            // PNG is lossless, so the quality value 100 has no effect; any failure to create or
            // write the file is caught below and reported as false.
            Bitmap.createScaledBitmap(bitmap, TRAY_SIZE, TRAY_SIZE, true).compress(Bitmap.CompressFormat.PNG, 100, os);
            return true;
        } catch (Exception e) {
            Logger.error("writeTrayIcon: " + e);
            return false;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Packs can only be added or replaced through insert; delete and update always throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
