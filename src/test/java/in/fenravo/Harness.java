package in.fenravo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import stubs.server.FenravoServer;

/**
 * One stub server for the whole test run, and a main-looper pump that lets the app's background
 * requests come back. The server is set as fenravo.server before the app's classes read it.
 */
public final class Harness {
    private static String url;

    private Harness() {
    }

    /**
     * Starts the stub server once and points the app at it. Call from @BeforeClass. Test classes
     * of another Robolectric sandbox (e.g. another graphics mode) load this class anew but share
     * the system property, so they reuse the server it names instead of moving the app to a second one.
     */
    public static synchronized String server() {
        if (url == null && System.getProperty("fenravo.server") != null) {
            url = System.getProperty("fenravo.server");
        }
        if (url == null) {
            try {
                url = new FenravoServer().start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("fenravo.server", url);
        }
        return url;
    }

    /** Runs the main looper until done says so or about maxMs milliseconds have passed. */
    public static void runUntil(java.util.function.BooleanSupplier done, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
    }

    /** Runs the main looper for about ms milliseconds of wall time, moving its clock along too. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
