/*
 * Decides whether a sticker pack identifier is whitelisted by querying a content provider that the
 * WhatsApp and WhatsApp Business packages may each export. isWhitelisted returns false at once
 * when neither package is installed and enabled; otherwise it queries both through queryWhitelist
 * and needs both answers to be true. queryWhitelist counts a missing or disabled package as
 * passing, so when only one app is present the result rests on that app alone. Any exception
 * raised inside isWhitelisted turns the result into false.
 */
package in.fenravo.ui.sticker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import common.util.log.Logger;

public class WhitelistChecker {

    /**
     * Sent as the authority query parameter so the target app knows which sticker provider is
     * asking. It is separate from the per-package check authority that queryWhitelist builds.
     */
    private static String authority = "in.fenravo.gp.stickercontentprovider";
    public static String whatsAppPackage = "com.whatsapp";
    public static String businessPackage = "com.whatsapp.w4b";
    private static String authoritySuffix = ".provider.sticker_whitelist_check";
    private static String whitelistPath = "is_whitelisted";
    private static String resultColumn = "result";

    /**
     * Worked case: the consumer app is enabled and reports 1, and Business is absent.
     * queryWhitelist returns true for Business because that package is not enabled, so the AND
     * gives true.
     */
    static boolean isWhitelisted(Context context, String identifier) {
        boolean result = false;
        // Anything thrown in this block is swallowed and leaves result false. One example is
        // getColumnIndexOrThrow failing on a cursor that has no result column.
        try {
            if (!isWhatsAppEnabled(context.getPackageManager()) &&
                    !isBusinessEnabled(context.getPackageManager())) {
                // WhatsApp is not installed on this device, bail early.
                return false;
            }
            // Both queries run even when the first is false, and each one may reach a content
            // provider in another app.
            boolean whatsAppWhitelisted = isWhatsAppWhitelisted(context, identifier);
            boolean businessWhitelisted = isBusinessWhitelisted(context, identifier);
            Logger.debug("isWhitelisted :" + whatsAppWhitelisted + " " + businessWhitelisted);
            result = (whatsAppWhitelisted && businessWhitelisted);
        } catch (Exception e) {

        }
        return result;
    }

    public static boolean isWhatsAppWhitelisted(Context context, String identifier) {
        return queryWhitelist(context, identifier, whatsAppPackage);
    }

    public static boolean isWhatsAppEnabled(PackageManager packageManager) {
        return isPackageEnabled(whatsAppPackage, packageManager);
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that case maps to false. An app that is installed but disabled also gives false.
     */
    public static boolean isPackageEnabled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            if (ai != null) {
                return ai.enabled;
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        return false;
    }

    public static boolean isBusinessWhitelisted(Context context, String identifier) {
        return queryWhitelist(context, identifier, businessPackage);
    }

    public static boolean isBusinessEnabled(PackageManager packageManager) {
        return isPackageEnabled(businessPackage, packageManager);
    }

    /**
     * Returns true when targetPackage is missing or disabled. It returns false when the provider
     * can't be resolved or the cursor is null or empty. Otherwise it returns whether the first
     * row's result column equals 1.
     */
    private static boolean queryWhitelist(Context context, String identifier, String targetPackage) {
        PackageManager packageManager = context.getPackageManager();
        if (isPackageEnabled(targetPackage, packageManager)) {
            // For the consumer app this builds com.whatsapp.provider.sticker_whitelist_check.
            String whitelistCheckContentProviderAuthority = targetPackage + authoritySuffix;
            ProviderInfo providerInfo =
                    packageManager.resolveContentProvider(whitelistCheckContentProviderAuthority,
                            PackageManager.GET_META_DATA);
            // The app is installed but exports no provider under that authority, so the answer is
            // no rather than a pass.
            if (providerInfo == null) {
                return false;
            }
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(whitelistCheckContentProviderAuthority)
                    .appendPath(whitelistPath)
                    .appendQueryParameter("authority", authority)
                    .appendQueryParameter("identifier", identifier)
                    .build();
            // try-with-resources closes the cursor on every path, including the return inside the
            // block.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndexOrThrow(resultColumn)) == 1;
                }
            }
            return false;
        }
        // WhatsApp is not installed on this device, skip checking.
        return true;
    }
}
