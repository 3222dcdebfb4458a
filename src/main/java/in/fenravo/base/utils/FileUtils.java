/*
 * Static helpers for whole-file text I/O, a free-space check on the app's internal files
 * directory, and a fallback tab list. hasFreeInternalStorage reaches the app context through
 * App.getInstance(), while getDefaultTabs needs a Context passed in for its string resources.
 */
package in.fenravo.base.utils;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import in.fenravo.App;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public static void writeText(File file, String text) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        // getBytes here and new String in readText both use the platform default charset, so the
        // two round-trip on one device.
        fos.write(text.getBytes());
        fos.close();
    }

    public static String readText(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        // The array is sized from the file's current length, so the whole file is read into memory
        // at once.
        byte[] data = new byte[(int) raf.length()];
        raf.readFully(data);
        raf.close();
        return new String(data);
    }

    public static boolean hasFreeInternalStorage() {
        return hasEnoughSpace(App.getInstance().getFilesDir());
    }

    // 可用空间大于等于10M
    private static boolean hasEnoughSpace(File dir) {
        boolean enoughSpace = false;
        // A null directory or empty path skips the check and yields false.
        if (dir != null && !TextUtils.isEmpty(dir.getPath())) {
            StatFs statFs = new StatFs(dir.getPath());
            long usableSpace = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            // Integer division floors: 4096-byte blocks times 3000 free is 12,288,000 bytes, or 11
            // MB, so true; 2500 blocks give 10,240,000 bytes, or 9 MB, so false.
            usableSpace = usableSpace / 1024L / 1024L;
            if ((int) usableSpace >= 10) {
                enoughSpace = true;
            }
        }
        return enoughSpace;
    }

    public static List<TabInfo> getDefaultTabs(Context context) {
        List<TabInfo> tabInfos = new ArrayList<>();
        TabInfo followTab = new TabInfo(-1, "Follow");
        TabInfo forUTab = new TabInfo(0, context.getString(R.string.default_tab_name_for_u));
        TabInfo videoTab = new TabInfo(2, context.getString(R.string.joke_video));
        TabInfo memeTab = new TabInfo(1, "Meme");
        // Ids run -1, 0, 2, 1 in list order Follow, For U, video, Meme; Follow and Meme are fixed
        // English strings, the other two come from resources.
        tabInfos.add(followTab);
        tabInfos.add(forUTab);
        tabInfos.add(videoTab);
        tabInfos.add(memeTab);
        return tabInfos;
    }
}
