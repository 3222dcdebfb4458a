package in.fenravo.utils;

public class FenravoTypeUtils {
    /**
     * True for the content types the app can show (AppConstants.categoryIds).
     */
    public static boolean isSupported(int fenravoType) {
        return AppConstants.categoryIds.contains(String.valueOf(fenravoType));
    }
}
