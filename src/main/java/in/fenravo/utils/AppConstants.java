/*
 * Holds app-wide static tables and settings: category id lists and checks, web page URLs built
 * from one base address, ad positions, status code strings, label colours, permission arrays,
 * autoplay modes and language tables. The static blocks fill the lists and the SparseArray when
 * the class is first loaded, so they are populated before any caller reads a field. Most
 * collections are public and non-final, so every caller shares the same instances and can change
 * them.
 */
package in.fenravo.utils;

import android.Manifest;
import android.graphics.Bitmap;
import android.util.SparseArray;

import in.fenravo.gp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppConstants {
  /**
   * Category ids stored as strings, 16 in all, in insertion order rather than sorted order. 4
   * comes before 3, and -1, -2 and -3 sit between positive ids, so index 3 holds "4" and index 7
   * holds "-2".
   */
  public static List<String> categoryIds = new ArrayList<>();

  static {
    categoryIds.add(String.valueOf(-1));
    categoryIds.add(String.valueOf(1));
    categoryIds.add(String.valueOf(2));
    categoryIds.add(String.valueOf(4));
    categoryIds.add(String.valueOf(3));
    categoryIds.add(String.valueOf(5));
    categoryIds.add(String.valueOf(6));
    categoryIds.add(String.valueOf(-2));
    categoryIds.add(String.valueOf(7));
    categoryIds.add(String.valueOf(8));
    categoryIds.add(String.valueOf(-3));
    categoryIds.add(String.valueOf(9));
    categoryIds.add(String.valueOf(10));
    categoryIds.add(String.valueOf(11));
    categoryIds.add(String.valueOf(12));
    categoryIds.add(String.valueOf(13));
  }

  /**
   * True only for 2, 3, 4, 5 and 9. Every other id, including the negative ones in categoryIds,
   * gives false.
   */
  public static boolean isCategoryOne(int categoryId) {
    return (categoryId == 2 || categoryId == 3
        || categoryId == 5 || categoryId == 4
        || categoryId == 9);
  }

  /**
   * True only for 7, 8, 10 and 11.
   */
  public static boolean isMultiImageType(int categoryId) {
    return (categoryId == 7 || categoryId == 8
        || categoryId == 10 || categoryId == 11);
  }

  /**
   * True only for levels 1 to 3. A level of 0, below 0 or above 3 gives false.
   */
  public static boolean isVerifiedLevel(int verifyLevel) {
    return (verifyLevel == 1 || verifyLevel == 2
        || verifyLevel == 3);
  }

  /**
   * Resolved through ServerSetting once, when the class loads. The URL constants below are
   * concatenated from it at that moment, so assigning this non-final field later does not change
   * them.
   */
  public static String baseUrl = ServerSetting.url("http://www.appsite.example");
  /**
   * Ends with "?fenravo_id=", so the id is appended directly.
   */
  public static final String inviteUrl = baseUrl + "/invite.html" + "?fenravo_id=";
  ;
  public static final String postInviteUrl = baseUrl + "/gp/postinvite";

  public static List<Integer> defaultAdPositions = new ArrayList<>();
  /**
   * Maps seven integer keys to code strings. SparseArray.get returns null for any key not put
   * below, such as 4.
   */
  public static SparseArray<String> statusCodes = new SparseArray<>();

  static {
    defaultAdPositions.add(3);
    defaultAdPositions.add(8);

    statusCodes.put(-1, "0301");
    statusCodes.put(1, "0305");
    statusCodes.put(2, "0303");
    statusCodes.put(3, "0205");

    statusCodes.put(0, "0302");
    statusCodes.put(-101, "0306");
    statusCodes.put(-102, "0307");
  }

  public static final String privacyUrl = baseUrl + "/privacy_policy.html";
  public static final String agreementUrl = baseUrl + "/agreement.html";
  public static final String copyrightUrl = baseUrl + "/copyright_policy.html";
  public static final String faqUrl = baseUrl + "/faq.html";
  public static final String pointsUrl = baseUrl + "/points.html";
  public static final String contributionFaqUrl = baseUrl + "/faq.html#contribution";
  public static final String eventCenterHtmlUrl = baseUrl + "/EventCenter.html";

  public static final String missionCenterUrl = baseUrl + "/inapp/mission_center.html";
  public static final String todayIncomeUrl = baseUrl + "/inapp/today_income.html";
  public static final String gamesUrl = baseUrl + "/inapp/games/index.html";
  public static final String feedbackUrl = baseUrl + "/inapp/feedback.html";
  public static final String reviewerApplyUrl = baseUrl + "/event/reviewer_apply.html";
  public static final String quizUrl = baseUrl + "/inapp/quiz/index.html";
  public static final String diyUrl = baseUrl + "/inapp/diy/index.html";
  public static final String partnerUrl = baseUrl + "/inapp/partner/index.html";
  public static final String eventCenterUrl = baseUrl + "/inapp/event_center.html";
  public static final String reviewerUrl = baseUrl + "/inapp/partner/reviewer.html";
  public static final String videoLiveHelpUrl = baseUrl + "/inapp/video_live_help.html";


  /**
   * Five colour resource ids, so valid indexes run from 0 to 4.
   */
  public static final int[] labelColors = new int[]{
      R.color.f9,
      R.color.f_,
      R.color.fa,
      R.color.fb,
      R.color.fc};


  public static List<String> filterLabelIds = new ArrayList<>();

  static {
    filterLabelIds.add(String.valueOf(12011));
  }

  /**
   * Permission names in the String[] form that Android runtime permission requests take.
   */
  public static final String[] storagePermissions = new String[]{
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  public static final String[] cameraPermissions = new String[]{
      Manifest.permission.CAMERA
  };

  /**
   * Shared map from an integer key to a follow flag. Looking up an absent key returns null, not
   * false.
   */
  public static HashMap<Integer, Boolean> followStates = new HashMap<>();
  /**
   * RGB_565 stores two bytes per pixel and no alpha channel, half the memory of ARGB_8888.
   */
  public static final Bitmap.Config imageConfig = Bitmap.Config.RGB_565;

  /**
   * Autoplay modes 0, 1 and 2. They are non-final ints, so they are not compile-time constants.
   */
  public static int autoPlayNever = 0;
  public static int autoPlayWifi = 1;
  public static int autoPlayAnyNetwork = 2;

  // Language names written in their own scripts.
  public static String[] languageNames = new String[]{
      "\u0939\u093f\u0928\u094d\u0926\u0940",
      "\u09ac\u09be\u0999\u09be\u09b2\u09bf",
      "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41",
      "\u092e\u0930\u093e\u0920\u0940",
      "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd",
      "\u0627\u0631\u062f\u0648",
      "\u0a97\u0ac1\u0a9c\u0ab0\u0aa4\u0ac0",
      "\u0b13\u0b21\u0b3c\u0b3f\u0b06",
      "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1",
      "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40",
      "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02",
      "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be",
      "English"};


  public static String[] dialectCodes = new String[]{
      "haryanavi",
      "bhojjpuri",
      "none",
      "unknown"};


  /**
   * 13 entries, the same count as languageNames, with "English" last in both.
   */
  public static String[] languageLabels = new String[]{
      "Hindi",
      "Bengali",
      "Telugu",
      "Marathi",
      "Tamil",
      "Urdu",
      "Gujarati",
      "Oriya",
      "Kannada",
      "Punjabi",
      "Malayalam",
      "Assamese",
      "English"};
}
