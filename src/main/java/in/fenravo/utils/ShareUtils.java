package in.fenravo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares text with one file (share) or with all added files (shareMultiple) to one target app.
 * Files are handed over as content URIs of the given FileProvider authority. When the target app
 * cannot take the intent, the fallback callback gets its package name instead.
 */
public class ShareUtils {

    public interface FallbackCallback {
        void onFallback(String packageName);
    }

    private final String text;
    private final List<String> paths;
    private final String authority;
    private final String targetPackage;
    private final FallbackCallback fallbackCallback;
    private final int requestCode;
    private final boolean forResult;

    private ShareUtils(Builder builder) {
        text = builder.text;
        paths = builder.paths;
        authority = builder.authority;
        targetPackage = builder.targetPackage;
        fallbackCallback = builder.fallbackCallback;
        requestCode = builder.requestCode;
        forResult = builder.forResult;
    }

    /**
     * Sends the text and the first path.
     */
    public void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (!paths.isEmpty()) {
            intent.putExtra(Intent.EXTRA_STREAM, toUri(context, paths.get(0)));
        }
        send(context, intent);
    }

    /**
     * Sends the text and every added path.
     */
    public void shareMultiple(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(toUri(context, path));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        send(context, intent);
    }

    private Uri toUri(Context context, String path) {
        return FileProvider.getUriForFile(context, authority, new File(path));
    }

    /**
     * An activity with a request code (or forResult) starts the share for a result; any other
     * context starts it in a new task.
     */
    private void send(Context context, Intent intent) {
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(targetPackage)) {
            intent.setPackage(targetPackage);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            if (fallbackCallback != null) {
                fallbackCallback.onFallback(targetPackage);
            }
            return;
        }
        if (context instanceof Activity && (forResult || requestCode != 0)) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static class Builder {
        private String text;
        private final List<String> paths = new ArrayList<>();
        private String authority;
        private String targetPackage;
        private FallbackCallback fallbackCallback;
        private int requestCode;
        private boolean forResult;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Replaces the first path; addPath appends more. Empty paths are left out.
         */
        public Builder setPath(String path) {
            if (!paths.isEmpty()) {
                paths.remove(0);
            }
            if (!TextUtils.isEmpty(path)) {
                paths.add(0, path);
            }
            return this;
        }

        public Builder addPath(String path) {
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
            return this;
        }

        public Builder setAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder setTargetPackage(String targetPackage) {
            this.targetPackage = targetPackage;
            return this;
        }

        public Builder setFallbackCallback(FallbackCallback fallbackCallback) {
            this.fallbackCallback = fallbackCallback;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setForResult(boolean forResult) {
            this.forResult = forResult;
            return this;
        }

        public ShareUtils build() {
            return new ShareUtils(this);
        }
    }
}
