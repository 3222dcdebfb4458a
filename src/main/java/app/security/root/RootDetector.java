/*
 * Runs four root checks when constructed: test-keys build tags, known su file paths, an su binary
 * check through a shell helper, and installed packages whose names contain a keyword. Each hit
 * sets its own bit in flags. toJson turns those bits into a coded info string and adds the version
 * and package of the first matched app. Because the checks run only in the constructor, toJson
 * reports the device state at construction time.
 */
package app.security.root;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RootDetector {
    private Context context;
    private List<String> keywords;

    // Bit flags recording which root checks matched
    private int flags = 0;
    private static final int INFO_BASE = 0;
    /**
     * Each flag sits in its own bit (0, 4, 8, 12), so toJson can test them independently.
     */
    private static final int INFO_TEST = 1;
    private static final int INFO_SU = 1 << 4;
    private static final int INFO_CHECK_BIN = 1 << 8;
    private static final int INFO_ROOT_APP = 1 << 12;
    /**
     * Holds at most one entry, because hasRootManagerApp returns on its first match.
     */
    private List<RootApp> apps = new ArrayList<RootApp>();
    private RootApp matchedApp;
    private class RootApp{
        private String version;
        private String packageName;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setLabelHint(String labelHint) {
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    };

    private RootDetector(){}

    /**
     * Each check only ORs in its own bit, so their order does not affect the result. When context
     * is non-null, keywords must be non-null, because hasRootManagerApp calls keywords.size().
     */
    public RootDetector(Context context,List<String> keywords){
        this();
        this.context = context;
        this.keywords = keywords;
        isTestBuild();
        hasSuFiles();
        hasSuCommand();
        hasRootManagerApp();
    }

    private boolean isTestBuild(){
        flags |= INFO_BASE;
        String buildTags = Build.TAGS;
        // Build.TAGS can be null, hence the null check before searching for "test-keys".
        if (buildTags != null && buildTags.contains("test-keys")) {
            flags |= INFO_TEST;
            return true;
        }else{
            return false;
        }
    }

    private boolean hasSuFiles(){
        flags |= INFO_BASE;
        try {
            String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su", "/system/app/Superuser.apk"};

            // Stops at the first path that exists; an exception thrown while checking counts as no
            // match.
            for (String path : paths) {
                if (new File(path).exists()) {
                    flags |= INFO_SU;
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasSuCommand(){
        flags |= INFO_BASE;
        ShellExecutor shellRunner = new ShellExecutor();
        String cmdOutput = shellRunner.executeCommand(ShellExecutor.Command.check_su_binary);
        // Any non-null output from the shell helper counts as a hit, whatever it contains.
        if(cmdOutput != null){
            flags |= INFO_CHECK_BIN;
            return true;
        }else{
            return false;
        }
    }

    private boolean hasRootManagerApp(){
        flags |= INFO_BASE;
        if (context != null && keywords.size() > 0) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo pkg : packages) {
                String packageName = null;
                for(String keyword : keywords){
                    // Only the package name is lowercased, so a keyword must already be lowercase
                    // to match: "super" matches "Org.Sample.SuperTool".
                    packageName = pkg.packageName.toLowerCase();
                    if (packageName.contains(keyword)) {
                        matchedApp = new RootApp();
                        String labelHint = pkg.applicationInfo.loadLabel(pm).toString();
                        matchedApp.setLabelHint(labelHint);
                        matchedApp.setVersion(pkg.versionName);
                        matchedApp.setPackageName(pkg.packageName);
                        apps.add(matchedApp);
                        flags |= INFO_ROOT_APP;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String toJson(){
        StringBuffer sb = new StringBuffer();
        sb.append("{\"info\":\"");
        int value = 0;
        // The value starts at 10000, or 10001 with test-keys, and each other hit adds one decimal
        // digit. An su file plus a root app gives 10000 + 10 + 1000 = 11010; replacing the first
        // "1" then writes "0x1010".
        if((flags & INFO_TEST) != 0){
            value = 10001;
        }else{
            value = 10000;
        }
        if((flags & INFO_SU) != 0){
            value += 10;
        }
        if((flags & INFO_CHECK_BIN) != 0){
            value += 100;
        }
        if((flags & INFO_ROOT_APP) != 0){
            value += 1000;
        }
        // The leading "1" digit becomes the "0x" prefix
        sb.append((String.valueOf(value) + "\"").replaceFirst("1", "0x"));
        // Only the first matched app is reported. With no match, empty name, version and pkg
        // fields keep the JSON shape fixed.
        if(apps.size() > 0){
            matchedApp = apps.get(0);
            sb.append(",\"version\":\"");
            sb.append(matchedApp.getVersion());
            sb.append("\",\"pkg\":\"");
            sb.append(matchedApp.getPackageName());
            sb.append("\"}");
        }else{
            sb.append(",\"name\":\"\",\"version\":\"\",\"pkg\":\"\"}");
        }

        return sb.toString();
    }
}
