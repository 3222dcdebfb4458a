/*
 * Tests the app's update flow against the Harness server. The first two tests go from splash to
 * home so the server's config gets stored, then check the update offer from settings (store
 * installed) or from home (no store). The third test drives the completion of an own download
 * through downloaded(). There, only an archive with the app's package and signer OURS leads to an
 * install intent. All tests share the Application and its shadow package manager, which setUp
 * signs with OURS.
 */
package in.fenravo.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.widget.TextView;

import com.alsatec.center.update.FineUpdateAction;
import com.alsatec.center.update.UpdateAction;
import com.alsatec.center.update.UpgradeInfo;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.setting.FenravoSettingActivity;
import in.fenravo.ui.splash.SplashActivity;
import in.fenravo.utils.FenravoHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The update check of the settings screen and the signer check before an own-download install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Two distinct signer certificates: OURS signs the app under test, and OTHER stands for an
     * archive signed by someone else.
     */
    private static final Signature OURS = new Signature("0a0b0c0d");
    private static final Signature OTHER = new Signature("0d0c0b0a");

    private Application app;
    private ShadowPackageManager packages;

    @BeforeClass
    public static void startServer() {
        // Called once before any test; the same call later yields the base address that download
        // URLs are built from.
        Harness.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        // Every test starts with the app reporting the single signer OURS, which the install check
        // compares downloaded archives against.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{OURS};
    }

    @Test
    public void settingsOffersTheServersNewerVersionAndOpensTheStore() {
        // Registering a package named like the Play Store makes the update button go to the store;
        // homeUpdateDownloadsFromTheRecordsAddress leaves it out and gets a download instead.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        packages.installPackage(store);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets splash's delayed work run so it starts home; the intent it started is then used to
        // build home.
        Harness.run(2500);
        Robolectric.buildActivity(FenravoActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Home registers the device and then stores the server's config.
        Harness.runUntil(() -> FenravoHelper.loadCommonConfig(app) != null, 10000);

        // Built only after the config is stored, so the click on a4c finds the server's version
        // record and shows the offer dialog.
        FenravoSettingActivity settings = Robolectric.buildActivity(FenravoSettingActivity.class).setup().get();
        settings.findViewById(R.id.a4c).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The version and the notes text are the values the server sent, not texts of the app.
        assertEquals("New version V3.3.1 is available", ((TextView) offer.findViewById(R.id.iv)).getText().toString());
        assertEquals("Faster feeds", ((TextView) offer.findViewById(R.id.ix)).getText().toString());

        // Pressing the dialog's button opens a market: link for the app's own package, pinned to
        // the store package so no chooser appears.
        offer.findViewById(R.id.it).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=in.fenravo.gp", opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());
    }

    /** Without the Play Store, "Update" on home's prompt downloads the APK from the version record's address. */
    @Test
    public void homeUpdateDownloadsFromTheRecordsAddress() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Harness.run(2500);
        Intent home = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(FenravoActivity.class, home).setup();
        Harness.runUntil(() -> FenravoHelper.loadCommonConfig(app) != null, 10000);

        // Home is built a second time because the first start checked before any config was
        // stored.
        Robolectric.buildActivity(FenravoActivity.class, home).setup(); // the next start offers the update
        ShadowDialog.getLatestDialog().findViewById(R.id.it).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // With no store installed, the click enqueues a DownloadManager request; its first row
        // carries the address from the version record.
        try (Cursor c = downloads.query(new DownloadManager.Query())) {
            assertTrue(c.moveToNext());
            assertEquals(Harness.server() + "/files/picture.png", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        }
    }

    @Test
    public void ownDownloadIsInstalledOnlyWhenSignedLikeTheApp() throws Exception {
        // A check result for the app's own package with a download address; onCheckResult enqueues
        // the download, whose completion downloaded() later reports.
        UpgradeInfo info = new UpgradeInfo(app.getPackageName());
        info.setDownloadUrl(Harness.server() + "/files/picture.png");
        // The callbacks stay empty; the outcome is read from the activity the completion handler
        // starts, not from these methods.
        new FineUpdateAction(app).onCheckResult(info, 1, new UpdateAction.ActionCallback() {
            @Override
            public void onApkReady(String appPath) {
            }

            @Override
            public void onInstallFinished() {
            }
        });
        // The file the completion handler inspects; its folder is created so the writes in
        // downloaded() succeed.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PrivacySpace.apk");
        apk.getParentFile().mkdirs();

        // Each refused case must start no activity: a foreign signer, a foreign package, no
        // signers, and a 100-byte file. Only 4096 bytes with the own package and OURS yields a
        // VIEW intent typed as an APK.
        assertNull("signed by someone else", downloaded(apk, 4096, app.getPackageName(), OTHER));
        assertNull("another app", downloaded(apk, 4096, "com.example.other", OURS));
        assertNull("unsigned", downloaded(apk, 4096, app.getPackageName()));
        assertNull("truncated", downloaded(apk, 100, app.getPackageName(), OURS));
        Intent install = downloaded(apk, 4096, app.getPackageName(), OURS);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Finishes the download as a file of size bytes that reads as the given package and signers. */
    private Intent downloaded(File apk, int size, String packageName, Signature... signers) throws Exception {
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[size]);
        }
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        // An empty signers list is stored as null rather than an empty array, so the unsigned case
        // has no signature data at all.
        archive.signatures = signers.length == 0 ? null : signers;
        packages.setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Keeps the id of the last row, the download that onCheckResult enqueued; -1 remains if
        // there is none.
        long id = -1;
        try (Cursor c = downloads.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
            }
        }
        // Broadcasting completion for that id triggers the app's receiver, and run(200) lets it
        // finish before the started activity is read.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Harness.run(200);
        // Null when the install was refused; getNextStartedActivity consumes the intent, so each
        // call sees only its own result.
        return shadowOf(app).getNextStartedActivity();
    }
}
