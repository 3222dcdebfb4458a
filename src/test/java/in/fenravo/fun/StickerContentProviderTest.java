package in.fenravo.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.WebView;

import in.fenravo.Harness;
import in.fenravo.create.Ui;
import in.fenravo.gp.R;
import in.fenravo.ui.sticker.WhatsAppIntentHelper;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.AppConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WhatsApp stickers: the web page's sticker:// link -> FenravoWebViewFragment.saveStickerImage
 * -> StickerContentProvider -> WhatsAppIntentHelper.addStickerPack, which asks WhitelistChecker first.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
    /**
     * Must match the sticker_pack_authority extra and the authority the Whitelist provider is
     * asked about.
     */
    private static final String AUTHORITY = "in.fenravo.gp.stickercontentprovider";

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void grantStorage() {
        Ui.freshApp();
        // Grants the app's storage permissions before each test so saving the sticker image is not
        // stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
    }

    /** A sticker link on the DIY page makes a pack that WhatsApp is asked to add and can read back. */
    @Test
    public void stickerPackServedByTheProvider() throws Exception {
        // A bare Activity serves only as the context that starts the web screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FenravoWebViewActivity.start(home, AppConstants.diyUrl, "DIY");
        // The web screen is built from the intent start recorded on home.
        Activity web = Robolectric.buildActivity(FenravoWebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(R.id.aeg);
        // Calls the client directly, as the page's link would. mediaUrl points at the stub
        // server's picture.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sticker://?mediaUrl=" + Harness.server() + "/files/picture.png");

        // A one-element array because the polling lambda can only capture effectively final
        // locals.
        Intent[] request = new Intent[1];
        Ui.waitFor(web, "the add-pack request", () -> {
            // Each poll takes one recorded intent off the queue, so only the matching action is
            // kept.
            Intent started = next(web);
            if (started != null && "com.whatsapp.intent.action.ENABLE_STICKER_PACK".equals(started.getAction())) {
                request[0] = started;
            }
            return request[0] != null;
        }, 30000);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", request[0].getAction());
        assertEquals(AUTHORITY, request[0].getStringExtra("sticker_pack_authority"));
        // The pack id is only known from the request, and the queries below depend on it.
        String pack = request[0].getStringExtra("sticker_pack_id");

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor packs = resolver.query(Uri.parse("content://" + AUTHORITY + "/metadata"), null, null, null, null)) {
            // Exactly one pack is listed, and its identifier matches the request.
            assertEquals(1, packs.getCount());
            packs.moveToFirst();
            assertEquals(pack, packs.getString(packs.getColumnIndexOrThrow("sticker_pack_identifier")));
        }
        String file;
        try (Cursor stickers = resolver.query(Uri.parse("content://" + AUTHORITY + "/stickers/" + pack), null, null, null, null)) {
            // The pack holds the single saved image.
            assertEquals(1, stickers.getCount());
            stickers.moveToFirst();
            file = stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name"));
        }
        Uri asset = Uri.parse("content://" + AUTHORITY + "/stickers_asset/" + pack + "/" + file);
        // The asset is served as WebP whatever the format of the downloaded picture.
        assertEquals("image/webp", resolver.getType(asset));
        try (AssetFileDescriptor sticker = resolver.openAssetFileDescriptor(asset, "r")) {
            // read() returns -1 only at end of stream, so this proves the file has at least one
            // byte.
            assertTrue(sticker.createInputStream().read() >= 0);
        }
    }

    /**
     * WhatsApp is asked to add a pack unless every installed WhatsApp (and WhatsApp Business)
     * reports it whitelisted through its whitelist-check provider.
     */
    @Test
    public void whitelistCheckDecidesWhetherWhatsAppIsAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WhatsAppIntentHelper.addStickerPack(activity, "pack1", "Fun");
        // With no WhatsApp installed, there is nothing to ask, so the request is made.
        assertTrue("no WhatsApp: asked", next(activity) != null);

        install("com.whatsapp", false);
        WhatsAppIntentHelper.addStickerPack(activity, "pack1", "Fun");
        assertTrue("no whitelist provider: asked", next(activity) != null);

        // answer is static and is set before install, so the provider created there already
        // reports 1.
        Whitelist.answer = 1;
        install("com.whatsapp", true);
        WhatsAppIntentHelper.addStickerPack(activity, "pack1", "Fun");
        // A null result means addStickerPack started nothing. The checks below show which pack and
        // authority it asked about.
        assertNull("whitelisted: not asked again", next(activity));
        assertEquals("pack1", Whitelist.asked.getQueryParameter("identifier"));
        assertEquals(AUTHORITY, Whitelist.asked.getQueryParameter("authority"));

        Whitelist.answer = 0;
        WhatsAppIntentHelper.addStickerPack(activity, "pack1", "Fun");
        assertTrue("not whitelisted: asked", next(activity) != null);

        Whitelist.answer = 1;
        // WhatsApp Business has no whitelist provider here. One app reporting the pack is not
        // enough while another lacks it.
        install("com.whatsapp.w4b", false);
        WhatsAppIntentHelper.addStickerPack(activity, "pack1", "Fun");
        assertTrue("business app without the pack: asked", next(activity) != null);
    }

    private static Intent next(Activity activity) {
        // addStickerPack starts for a result, so intents are read from the for-result queue. Each
        // call removes one, and the method returns null when the queue is empty.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** Installs an app, with WhatsApp's whitelist-check provider when withProvider. */
    private static void install(String packageName, boolean withProvider) {
        // The application info is marked enabled so the package manager treats the package as a
        // usable installed app.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.enabled = true;
        if (withProvider) {
            ProviderInfo provider = new ProviderInfo();
            // Formed as the package name plus the whitelist-check suffix, giving a separate
            // authority for each WhatsApp package.
            provider.authority = packageName + ".provider.sticker_whitelist_check";
            provider.packageName = packageName;
            provider.name = Whitelist.class.getName();
            provider.applicationInfo = app.applicationInfo;
            app.providers = new ProviderInfo[]{provider};
            // Creating the provider with this info registers it under the authority, so resolver
            // queries for it reach Whitelist.
            Robolectric.buildContentProvider(Whitelist.class).create(provider);
        }
        // Installing the package is what makes the package manager report it as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Stands in for WhatsApp's whitelist-check provider: one row, result = answer. */
    public static class Whitelist extends Harness.QueryProvider {
        /**
         * Written into the single row's result column. The tests use 1 and 0.
         */
        static int answer;
        /**
         * Holds the last URI queried, so the test can check the identifier and authority
         * parameters.
         */
        static Uri asked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            asked = uri;
            // One column named result and one row, whatever projection or selection is passed.
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{answer});
            return cursor;
        }
    }
}
