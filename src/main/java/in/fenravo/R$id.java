/*
 * Holds named int constants under the class name R$id, one per field, each a public static final
 * int with a literal initializer. Read top to bottom, the values start at 0x7f090000 and rise by
 * exactly one per declaration up to 0x7f090624, so a field's value equals 0x7f090000 plus its
 * zero-based position in the file, and no two fields share a value. Each field is a Java constant
 * variable, so the compiler copies its value into any class that reads it, and a change here
 * reaches those classes only when they are recompiled. The same rule lets the fields serve as
 * switch case labels, and because the values are distinct, two of them never clash as duplicate
 * labels.
 */
package in.fenravo;

/**
 * Final, and its only constructor is private, so other classes can neither subclass nor
 * instantiate it. The '$' is an ordinary Java identifier character, so this is a top-level class
 * whose simple name is R$id, and callers write R$id.FIELD.
 */
public final class R$id {
  /**
   * Position zero: 0x7f090000 is 2131296256 in decimal. Its leading byte 0x7f has the top bit
   * clear, so this value and each later one, up to 0x7f090624, is a positive int well below
   * Integer.MAX_VALUE (0x7fffffff).
   */
  public static final int ALT = 0x7f090000;

  /**
   * Position one, so its value is 0x7f090000 + 1 = 0x7f090001 (2131296257). The file keeps each
   * value exactly one above the line before, so inserting a field mid-file without renumbering the
   * fields after it would give two fields the same value.
   */
  public static final int BallBeat = 0x7f090001;

  public static final int BallClipRotate = 0x7f090002;

  public static final int BallClipRotateMultiple = 0x7f090003;

  public static final int BallClipRotatePulse = 0x7f090004;

  public static final int BallGridBeat = 0x7f090005;

  public static final int BallGridPulse = 0x7f090006;

  public static final int BallPulse = 0x7f090007;

  public static final int BallPulseRise = 0x7f090008;

  public static final int BallPulseSync = 0x7f090009;

  public static final int BallRotate = 0x7f09000a;

  public static final int BallScale = 0x7f09000b;

  public static final int BallScaleMultiple = 0x7f09000c;

  public static final int BallScaleRipple = 0x7f09000d;

  public static final int BallScaleRippleMultiple = 0x7f09000e;

  public static final int BallSpinFadeLoader = 0x7f09000f;

  public static final int BallTrianglePath = 0x7f090010;

  public static final int BallZigZag = 0x7f090011;

  public static final int BallZigZagDeflect = 0x7f090012;

  /**
   * CTRL, FUNCTION, META, SHIFT, SYM and ALT lie at offsets 0x13, 0x16, 0x1d, 0x21, 0x25 and 0x00,
   * spread through the capital-initial run. Their places follow the character order of their
   * names, not any grouping by meaning, so code has to compare against each field itself rather
   * than against a range of values.
   */
  public static final int CTRL = 0x7f090013;

  public static final int CubeTransition = 0x7f090014;

  /**
   * FILL (offset 0x15 = 21, value 2131296277) and the lowercase fill further down (offset 0x1ba =
   * 442) are separate fields with different values. Java names are case-sensitive, so putting one
   * spelling in place of the other still compiles but yields a different int.
   */
  public static final int FILL = 0x7f090015;

  public static final int FUNCTION = 0x7f090016;

  /**
   * Sits at offset 0x17 (23), between FUNCTION and LineScale, because its first letter 'J' falls
   * between 'F' and 'L'. Throughout this capital-initial stretch the names run in character order,
   * and the values rise in that same order.
   */
  public static final int JCVideoPlayerStandard = 0x7f090017;

  public static final int LineScale = 0x7f090018;

  public static final int LineScaleParty = 0x7f090019;

  /**
   * LineScalePulseOut (0x1a) comes before LineScalePulseOutRapid (0x1b) because a name that is a
   * prefix of another sorts first. BallPulse, BallPulseRise and BallPulseSync at 0x07 to 0x09
   * follow the same rule.
   */
  public static final int LineScalePulseOut = 0x7f09001a;

  public static final int LineScalePulseOutRapid = 0x7f09001b;

  public static final int LineSpinFadeLoader = 0x7f09001c;

  public static final int META = 0x7f09001d;

  public static final int MULTI = 0x7f09001e;

  /**
   * NONE is at offset 0x1f (31, value 2131296287), while the lowercase none is at 0x378 (888,
   * value 2131297144), 857 apart. The two spellings name unrelated ints, so a comparison against
   * one never matches the other.
   */
  public static final int NONE = 0x7f09001f;

  public static final int Pacman = 0x7f090020;

  public static final int SHIFT = 0x7f090021;

  public static final int SINGLE = 0x7f090022;

  /**
   * Offset 0x23 (35), one above SINGLE at 0x22 (34). That difference of one comes only from the
   * two names being neighbours in the ordering, and it says nothing about any link in meaning
   * between them.
   */
  public static final int SINGLE_IRREVOCABLY = 0x7f090023;

  public static final int STROKE = 0x7f090024;

  public static final int SYM = 0x7f090025;

  public static final int SemiCircleSpin = 0x7f090026;

  public static final int SquareSpin = 0x7f090027;

  /**
   * Offset 0x28 (40) ends the capital-initial run that began at ALT. about_app_icon takes the next
   * value, 0x29 (41), since each uppercase letter has a lower character code than any lowercase
   * one.
   */
  public static final int TriangleSkewSpin = 0x7f090028;

  public static final int about_app_icon = 0x7f090029;

  public static final int about_app_version = 0x7f09002a;

  public static final int about_points = 0x7f09002b;

  /**
   * action0 takes 0x2c (44) and comes before the double-underscore name below it, because '0' is
   * character 0x30 and '_' is 0x5f.
   */
  public static final int action0 = 0x7f09002c;

  /**
   * After the shared 'action_', this name continues with '_' (0x5f) while action_bar continues
   * with 'b' (0x62). So it takes 0x2d (45), one below action_bar at 0x2e (46).
   */
  public static final int action__to_luckyNumberResultFragment = 0x7f09002d;

  public static final int action_bar = 0x7f09002e;

  public static final int action_bar_activity_content = 0x7f09002f;

  public static final int action_bar_container = 0x7f090030;

  public static final int action_bar_root = 0x7f090031;

  public static final int action_bar_spinner = 0x7f090032;

  public static final int action_bar_subtitle = 0x7f090033;

  public static final int action_bar_title = 0x7f090034;

  public static final int action_container = 0x7f090035;

  public static final int action_context_bar = 0x7f090036;

  public static final int action_desc = 0x7f090037;

  public static final int action_divider = 0x7f090038;

  public static final int action_image = 0x7f090039;

  public static final int action_menu_divider = 0x7f09003a;

  public static final int action_menu_presenter = 0x7f09003b;

  public static final int action_mode_bar = 0x7f09003c;

  public static final int action_mode_bar_stub = 0x7f09003d;

  public static final int action_mode_close_button = 0x7f09003e;

  public static final int action_name = 0x7f09003f;

  public static final int action_text = 0x7f090040;

  /**
   * At 0x41 (65), it follows action_text (0x40) because at the first differing character 'e' sorts
   * before 'o'. It and action_to_patronResultFragment (0x42) are neighbours by spelling only.
   */
  public static final int action_to_loveTestResultFragment = 0x7f090041;

  public static final int action_to_patronResultFragment = 0x7f090042;

  public static final int actions = 0x7f090043;

  public static final int activity_chooser_view_content = 0x7f090044;

  public static final int activity_nav_settings = 0x7f090045;

  public static final int ad_action_fb = 0x7f090046;

  public static final int ad_action_gp = 0x7f090047;

  public static final int ad_action_mintegral = 0x7f090048;

  public static final int ad_body_fb = 0x7f090049;

  public static final int ad_body_gp = 0x7f09004a;

  public static final int ad_body_mintegral = 0x7f09004b;

  public static final int ad_card_view = 0x7f09004c;

  public static final int ad_choice_group_fb = 0x7f09004d;

  public static final int ad_choice_mintegral = 0x7f09004e;

  public static final int ad_container = 0x7f09004f;

  public static final int ad_icon = 0x7f090050;

  public static final int ad_icon_fb = 0x7f090051;

  public static final int ad_icon_gp = 0x7f090052;

  public static final int ad_icon_fenravo = 0x7f090053;

  public static final int ad_icon_mintegral = 0x7f090054;

  public static final int ad_layout = 0x7f090055;

  public static final int ad_media_fb = 0x7f090056;

  public static final int ad_media_gp = 0x7f090057;

  public static final int ad_media_group_fb = 0x7f090058;

  public static final int ad_media_group_mintegral = 0x7f090059;

  public static final int ad_media_mintegral = 0x7f09005a;

  public static final int ad_sponsored = 0x7f09005b;

  public static final int ad_sponsored_fb = 0x7f09005c;

  public static final int ad_sponsored_gp = 0x7f09005d;

  public static final int ad_sponsored_mintegral = 0x7f09005e;

  public static final int ad_sub_title_gp = 0x7f09005f;

  public static final int ad_title_fb = 0x7f090060;

  public static final int ad_title_gp = 0x7f090061;

  public static final int ad_title_group_fb = 0x7f090062;

  public static final int ad_title_group_gp = 0x7f090063;

  public static final int ad_title_group_mintegral = 0x7f090064;

  public static final int ad_title_mintegral = 0x7f090065;

  public static final int ad_top_cover = 0x7f090066;

  public static final int add = 0x7f090067;

  public static final int adjust_height = 0x7f090068;

  public static final int adjust_width = 0x7f090069;

  public static final int agreement_policy = 0x7f09006a;

  public static final int alertTitle = 0x7f09006b;

  public static final int all = 0x7f09006c;

  public static final int all_labels = 0x7f09006d;

  public static final int all_photo_layout = 0x7f09006e;

  /**
   * always (offset 0x6f, 111) and display_always (0x170, 368) are distinct fields, even though one
   * name ends with the other.
   */
  public static final int always = 0x7f09006f;

  public static final int anonymous_checkbox = 0x7f090070;

  public static final int anonymous_layout = 0x7f090071;

  public static final int async = 0x7f090072;

  public static final int author = 0x7f090073;

  public static final int author_checkbox = 0x7f090074;

  public static final int author_group = 0x7f090075;

  public static final int author_icon = 0x7f090076;

  public static final int author_name = 0x7f090077;

  public static final int author_verified = 0x7f090078;

  public static final int auto = 0x7f090079;

  public static final int automatic = 0x7f09007a;

  public static final int autoplay_none = 0x7f09007b;

  public static final int autoplay_none_select = 0x7f09007c;

  public static final int autoplay_root = 0x7f09007d;

  public static final int autoplay_wifi = 0x7f09007e;

  /**
   * At offset 0x7f (127), it comes before autoplay_wifi_select (0x80, 128) because capital 'A'
   * (0x41) sorts before '_' (0x5f). Going from 0x7f09007f to 0x7f090080 is plain counting; no
   * boundary at 0x80 in the low bytes changes anything.
   */
  public static final int autoplay_wifiAnd4G_select = 0x7f09007f;

  public static final int autoplay_wifi_select = 0x7f090080;

  /**
   * This name differs from autoplay_wifiAnd4G_select two lines up both in letters ('wifo' against
   * 'wifi') and in case ('4g' against '4G'). The two are separate ints at 0x81 and 0x7f. 'wifo'
   * sorts after the 'wifi' names because 'o' follows 'i'.
   */
  public static final int autoplay_wifoAnd4g = 0x7f090081;

  public static final int back = 0x7f090082;

  public static final int banner_card = 0x7f090083;

  public static final int banner_container = 0x7f090084;

  public static final int banner_indicator = 0x7f090085;

  public static final int banner_item_image = 0x7f090086;

  public static final int banner_item_text = 0x7f090087;

  public static final int banner_pager = 0x7f090088;

  public static final int barrage_icon = 0x7f090089;

  public static final int barrage_text = 0x7f09008a;

  public static final int barrage_up = 0x7f09008b;

  public static final int barrage_up_count = 0x7f09008c;

  public static final int barrage_up_image = 0x7f09008d;

  public static final int barrier = 0x7f09008e;

  public static final int battery_level = 0x7f09008f;

  public static final int battery_time_layout = 0x7f090090;

  public static final int beginning = 0x7f090091;

  public static final int birthday_confirm = 0x7f090092;

  public static final int birthday_input = 0x7f090093;

  public static final int blocking = 0x7f090094;

  public static final int bottom = 0x7f090095;

  public static final int bottom_bar = 0x7f090096;

  public static final int bottom_group = 0x7f090097;

  public static final int bottom_left = 0x7f090098;

  public static final int bottom_left_image = 0x7f090099;

  public static final int bottom_progress = 0x7f09009a;

  public static final int bottom_right = 0x7f09009b;

  public static final int bottom_right_image = 0x7f09009c;

  public static final int bottom_seek_progress = 0x7f09009d;

  public static final int bottom_text = 0x7f09009e;

  public static final int box_count = 0x7f09009f;

  public static final int brain_earn_action = 0x7f0900a0;

  public static final int brain_earn_back = 0x7f0900a1;

  public static final int brain_earn_choice = 0x7f0900a2;

  public static final int brain_earn_choice_card = 0x7f0900a3;

  public static final int brain_earn_choice_recycler = 0x7f0900a4;

  public static final int brain_earn_congress = 0x7f0900a5;

  public static final int brain_earn_container = 0x7f0900a6;

  public static final int brain_earn_correct = 0x7f0900a7;

  public static final int brain_earn_current_progress = 0x7f0900a8;

  public static final int brain_earn_pager = 0x7f0900a9;

  public static final int brain_earn_question_title = 0x7f0900aa;

  public static final int brain_earn_result_card = 0x7f0900ab;

  public static final int brain_earn_result_ok = 0x7f0900ac;

  public static final int brain_earn_score = 0x7f0900ad;

  public static final int brightness_progressbar = 0x7f0900ae;

  public static final int btn_cancel = 0x7f0900af;

  public static final int btn_close = 0x7f0900b0;

  public static final int btn_ok = 0x7f0900b1;

  public static final int btn_retry = 0x7f0900b2;

  public static final int btn_save = 0x7f0900b3;

  /**
   * button (0xb4, 180) and buttonPanel (0xb5, 181) are one apart only because buttonPanel extends
   * button's name. cancel then starts a new letter at 0xb6 (182).
   */
  public static final int button = 0x7f0900b4;

  public static final int buttonPanel = 0x7f0900b5;

  public static final int cancel = 0x7f0900b6;

  public static final int cancel_action = 0x7f0900b7;

  public static final int cancel_button = 0x7f0900b8;

  public static final int cancel_group = 0x7f0900b9;

  public static final int cardView = 0x7f0900ba;

  public static final int card_follow_text = 0x7f0900bb;

  public static final int card_join_text = 0x7f0900bc;

  public static final int card_title = 0x7f0900bd;

  public static final int career_love = 0x7f0900be;

  public static final int career_rate_bar = 0x7f0900bf;

  public static final int category_button = 0x7f0900c0;

  public static final int center = 0x7f0900c1;

  public static final int center_horizontal = 0x7f0900c2;

  public static final int center_vertical = 0x7f0900c3;

  public static final int chains = 0x7f0900c4;

  public static final int check_in_tips = 0x7f0900c5;

  public static final int checkbox = 0x7f0900c6;

  public static final int chose_language = 0x7f0900c7;

  public static final int chronometer = 0x7f0900c8;

  public static final int circle = 0x7f0900c9;

  public static final int city_edit = 0x7f0900ca;

  public static final int city_name = 0x7f0900cb;

  public static final int city_search = 0x7f0900cc;

  public static final int city_select = 0x7f0900cd;

  public static final int clip_horizontal = 0x7f0900ce;

  public static final int clip_vertical = 0x7f0900cf;

  /**
   * coinText1 through coinText5 take 0xd0 to 0xd5 (208 to 213) in string order, not numeric order:
   * coinText1, coinText10, coinText15, coinText2, coinText20, coinText5. So coinText10 holds a
   * smaller value than coinText2, and the number inside a name does not map to a fixed step in
   * value.
   */
  public static final int coinText1 = 0x7f0900d0;

  public static final int coinText10 = 0x7f0900d1;

  public static final int coinText15 = 0x7f0900d2;

  public static final int coinText2 = 0x7f0900d3;

  public static final int coinText20 = 0x7f0900d4;

  public static final int coinText5 = 0x7f0900d5;

  public static final int collapseActionView = 0x7f0900d6;

  public static final int collapsing_toolbar = 0x7f0900d7;

  public static final int collection_edit_head = 0x7f0900d8;

  public static final int collection_num = 0x7f0900d9;

  public static final int collection_recycleview = 0x7f0900da;

  public static final int com_facebook_body_frame = 0x7f0900db;

  public static final int com_facebook_button_xout = 0x7f0900dc;

  public static final int com_facebook_device_auth_instructions = 0x7f0900dd;

  public static final int com_facebook_fragment_container = 0x7f0900de;

  public static final int com_facebook_login_fragment_progress_bar = 0x7f0900df;

  public static final int com_facebook_smart_instructions_0 = 0x7f0900e0;

  public static final int com_facebook_smart_instructions_or = 0x7f0900e1;

  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0900e2;

  public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0900e3;

  public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0900e4;

  public static final int comment = 0x7f0900e5;

  public static final int comment_bar_bottom = 0x7f0900e6;

  public static final int comment_bar_group = 0x7f0900e7;

  public static final int comment_bar_view = 0x7f0900e8;

  public static final int comment_close = 0x7f0900e9;

  public static final int comment_detail_group = 0x7f0900ea;

  public static final int comment_detail_recycler = 0x7f0900eb;

  public static final int comment_divider = 0x7f0900ec;

  public static final int comment_edit_bar = 0x7f0900ed;

  public static final int comment_edit_head = 0x7f0900ee;

  public static final int comment_edit_text = 0x7f0900ef;

  public static final int comment_empty = 0x7f0900f0;

  public static final int comment_gift = 0x7f0900f1;

  public static final int comment_group = 0x7f0900f2;

  public static final int comment_item = 0x7f0900f3;

  public static final int comment_item_bar = 0x7f0900f4;

  public static final int comment_item_group = 0x7f0900f5;

  public static final int comment_item_layout = 0x7f0900f6;

  public static final int comment_item_reply_text = 0x7f0900f7;

  public static final int comment_item_user_comment = 0x7f0900f8;

  public static final int comment_item_user_comment_emoji = 0x7f0900f9;

  public static final int comment_item_user_icon = 0x7f0900fa;

  public static final int comment_item_user_name = 0x7f0900fb;

  public static final int comment_num = 0x7f0900fc;

  public static final int comment_post = 0x7f0900fd;

  public static final int comment_post_comment = 0x7f0900fe;

  public static final int comment_rcmd_1 = 0x7f0900ff;

  public static final int comment_rcmd_2 = 0x7f090100;

  public static final int comment_rcmd_3 = 0x7f090101;

  public static final int comment_rcmd_4 = 0x7f090102;

  public static final int comment_recommend_group = 0x7f090103;

  public static final int comment_reply_title = 0x7f090104;

  public static final int comment_share = 0x7f090105;

  public static final int comment_text = 0x7f090106;

  public static final int comment_text_input = 0x7f090107;

  public static final int comment_time = 0x7f090108;

  public static final int comment_up = 0x7f090109;

  public static final int comment_up_effect = 0x7f09010a;

  public static final int comment_user = 0x7f09010b;

  public static final int comments_bar = 0x7f09010c;

  public static final int comments_recycle = 0x7f09010d;

  public static final int comments_root = 0x7f09010e;

  public static final int comments_title = 0x7f09010f;

  /**
   * At offset 0x110 (272), it follows comments_title (0x10f) because at the fifth character 'm'
   * comes after 'e'.
   */
  public static final int commment_arrow = 0x7f090110;

  public static final int complete = 0x7f090111;

  public static final int complete_text = 0x7f090112;

  public static final int confirmation_code = 0x7f090113;

  public static final int container = 0x7f090114;

  public static final int content = 0x7f090115;

  public static final int contentPanel = 0x7f090116;

  public static final int content_action_bar = 0x7f090117;

  public static final int content_arrow = 0x7f090118;

  public static final int content_group = 0x7f090119;

  public static final int content_fenravo_detail_pager = 0x7f09011a;

  public static final int content_fenravo_pager = 0x7f09011b;

  public static final int content_fenravo_reward = 0x7f09011c;

  public static final int content_layout = 0x7f09011d;

  public static final int content_more = 0x7f09011e;

  public static final int content_recycler = 0x7f09011f;

  public static final int content_refresh = 0x7f090120;

  public static final int content_reward_describe = 0x7f090121;

  public static final int content_reward_info_group = 0x7f090122;

  public static final int content_text = 0x7f090123;

  public static final int content_title = 0x7f090124;

  public static final int contentad_image = 0x7f090125;

  public static final int contribute = 0x7f090126;

  public static final int contribute_checkbox = 0x7f090127;

  public static final int contribute_injoyitem = 0x7f090128;

  public static final int contribute_layout = 0x7f090129;

  public static final int contribute_policy = 0x7f09012a;

  public static final int contribute_preview = 0x7f09012b;

  public static final int contribute_recycler = 0x7f09012c;

  public static final int contribute_result = 0x7f09012d;

  public static final int contribute_root = 0x7f09012e;

  public static final int contribute_summary = 0x7f09012f;

  public static final int contribute_tips = 0x7f090130;

  public static final int coordinator = 0x7f090131;

  public static final int copy_link = 0x7f090132;

  public static final int copyright_policy = 0x7f090133;

  public static final int correct_count = 0x7f090134;

  public static final int correct_image = 0x7f090135;

  public static final int cos_back = 0x7f090136;

  public static final int cos_icon = 0x7f090137;

  public static final int cos_name = 0x7f090138;

  public static final int cos_title = 0x7f090139;

  public static final int current = 0x7f09013a;

  public static final int custom = 0x7f09013b;

  public static final int customPanel = 0x7f09013c;

  public static final int custom_icon = 0x7f09013d;

  public static final int customize_card_action = 0x7f09013e;

  public static final int customize_card_content_group = 0x7f09013f;

  public static final int customize_card_icon = 0x7f090140;

  public static final int customize_card_image = 0x7f090141;

  public static final int customize_card_image_type = 0x7f090142;

  public static final int customize_card_name = 0x7f090143;

  public static final int customize_card_shimmer = 0x7f090144;

  public static final int customize_card_title = 0x7f090145;

  /**
   * cw_0, cw_180, cw_270 and cw_90 take 0x146 through 0x149 (326 to 329). In character order '9'
   * sorts after '2', so cw_90 gets the highest value of the four even though 90 is the smallest
   * number in the names.
   */
  public static final int cw_0 = 0x7f090146;

  public static final int cw_180 = 0x7f090147;

  public static final int cw_270 = 0x7f090148;

  public static final int cw_90 = 0x7f090149;

  public static final int daily_fortune_card = 0x7f09014a;

  public static final int daily_fortune_describe = 0x7f09014b;

  public static final int daily_fortune_title = 0x7f09014c;

  public static final int daily_top_recycler = 0x7f09014d;

  public static final int daily_top_title = 0x7f09014e;

  public static final int dark = 0x7f09014f;

  public static final int decor_content_parent = 0x7f090150;

  public static final int default_activity_button = 0x7f090151;

  public static final int design_bottom_sheet = 0x7f090152;

  public static final int design_menu_item_action_area = 0x7f090153;

  public static final int design_menu_item_action_area_stub = 0x7f090154;

  public static final int design_menu_item_text = 0x7f090155;

  public static final int design_navigation_view = 0x7f090156;

  public static final int detail_ad_view = 0x7f090157;

  public static final int dialog_action = 0x7f090158;

  public static final int dialog_ad_close = 0x7f090159;

  public static final int dialog_ad_image = 0x7f09015a;

  public static final int dialog_ad_title = 0x7f09015b;

  public static final int dialog_btn_cancel = 0x7f09015c;

  public static final int dialog_btn_close = 0x7f09015d;

  public static final int dialog_btn_negtive = 0x7f09015e;

  public static final int dialog_btn_ok = 0x7f09015f;

  public static final int dialog_btn_positive = 0x7f090160;

  public static final int dialog_close = 0x7f090161;

  public static final int dialog_content = 0x7f090162;

  public static final int dialog_content_layout = 0x7f090163;

  public static final int dialog_detail = 0x7f090164;

  public static final int dialog_info = 0x7f090165;

  public static final int dialog_line = 0x7f090166;

  public static final int dialog_point = 0x7f090167;

  public static final int dialog_time_minute = 0x7f090168;

  public static final int dialog_time_second = 0x7f090169;

  public static final int dialog_title = 0x7f09016a;

  public static final int dialog_title_icon = 0x7f09016b;

  public static final int dimensions = 0x7f09016c;

  public static final int direct = 0x7f09016d;

  public static final int disableHome = 0x7f09016e;

  public static final int dislike = 0x7f09016f;

  public static final int display_always = 0x7f090170;

  public static final int divider_line = 0x7f090171;

  public static final int done = 0x7f090172;

  public static final int done_layout = 0x7f090173;

  public static final int doubleRipple = 0x7f090174;

  public static final int down = 0x7f090175;

  public static final int download_layout = 0x7f090176;

  public static final int download_text = 0x7f090177;

  public static final int download_type = 0x7f090178;

  public static final int duration_image_tip = 0x7f090179;

  public static final int duration_progressbar = 0x7f09017a;

  public static final int edit_cancel = 0x7f09017b;

  public static final int edit_collection = 0x7f09017c;

  public static final int edit_comment = 0x7f09017d;

  public static final int edit_content = 0x7f09017e;

  public static final int edit_delete = 0x7f09017f;

  public static final int edit_group = 0x7f090180;

  public static final int edit_post = 0x7f090181;

  public static final int edit_query = 0x7f090182;

  public static final int edit_text = 0x7f090183;

  public static final int edit_tips = 0x7f090184;

  public static final int emoji = 0x7f090185;

  public static final int emoji_key_board_root = 0x7f090186;

  public static final int emoji_keyboard_container = 0x7f090187;

  public static final int emoji_pager = 0x7f090188;

  public static final int emoji_recycler = 0x7f090189;

  public static final int emoji_tab = 0x7f09018a;

  public static final int empty_area = 0x7f09018b;

  public static final int empty_recommend_title = 0x7f09018c;

  public static final int empty_text = 0x7f09018d;

  public static final int empty_view = 0x7f09018e;

  public static final int end = 0x7f09018f;

  public static final int end_padder = 0x7f090190;

  public static final int enterAlways = 0x7f090191;

  public static final int enterAlwaysCollapsed = 0x7f090192;

  public static final int exitUntilCollapsed = 0x7f090193;

  public static final int exit_root = 0x7f090194;

  public static final int expand_activities_button = 0x7f090195;

  public static final int expanded_menu = 0x7f090196;

  public static final int explore_unread_count = 0x7f090197;

  public static final int fab_expand_menu_button = 0x7f090198;

  public static final int fab_label = 0x7f090199;

  /**
   * The three faceFortune…Fragment fields (0x19a to 0x19c, starting at 410) come before the
   * face_fortune_ fields that begin at 0x19d (413). After the shared 'face', 'F' (0x46) sorts
   * before '_' (0x5f).
   */
  public static final int faceFortuneIndexFragment = 0x7f09019a;

  public static final int faceFortuneResultFragment = 0x7f09019b;

  public static final int faceFortuneScanFragment = 0x7f09019c;

  public static final int face_fortune_index_gallery = 0x7f09019d;

  public static final int face_fortune_index_image = 0x7f09019e;

  public static final int face_fortune_index_take_photo = 0x7f09019f;

  public static final int face_fortune_index_take_selfie = 0x7f0901a0;

  public static final int face_fortune_nav_graph = 0x7f0901a1;

  public static final int face_fortune_result_title = 0x7f0901a2;

  public static final int face_fortune_scan_back = 0x7f0901a3;

  public static final int face_fortune_scan_image = 0x7f0901a4;

  public static final int face_fortune_scanning = 0x7f0901a5;

  public static final int face_fortune_scanning_image = 0x7f0901a6;

  public static final int facebook_icon = 0x7f0901a7;

  public static final int facebook_share = 0x7f0901a8;

  public static final int fail_bar = 0x7f0901a9;

  public static final int fail_percent = 0x7f0901aa;

  public static final int fake_image = 0x7f0901ab;

  public static final int fake_more = 0x7f0901ac;

  public static final int fake_save = 0x7f0901ad;

  public static final int fake_templet1 = 0x7f0901ae;

  public static final int fake_templet2 = 0x7f0901af;

  public static final int fake_templet3 = 0x7f0901b0;

  public static final int fakebook_empty = 0x7f0901b1;

  public static final int fans_count = 0x7f0901b2;

  public static final int fb_link_empty = 0x7f0901b3;

  public static final int fb_link_root = 0x7f0901b4;

  public static final int fb_link_toolbar = 0x7f0901b5;

  public static final int feedback_arrow = 0x7f0901b6;

  public static final int feedback_group = 0x7f0901b7;

  public static final int female_item = 0x7f0901b8;

  public static final int female_select = 0x7f0901b9;

  /**
   * fill (0x1ba, 442) comes before fill_horizontal (443), fill_vertical (444) and filled (445).
   * Each of those longer names starts with fill, and '_' (0x5f) sorts before 'e' (0x65).
   */
  public static final int fill = 0x7f0901ba;

  public static final int fill_horizontal = 0x7f0901bb;

  public static final int fill_vertical = 0x7f0901bc;

  public static final int filled = 0x7f0901bd;

  public static final int fine_banner = 0x7f0901be;

  public static final int fine_icon_image = 0x7f0901bf;

  public static final int fine_icon_text = 0x7f0901c0;

  public static final int fixed = 0x7f0901c1;

  public static final int float_menu = 0x7f0901c2;

  public static final int folder_image = 0x7f0901c3;

  public static final int folder_name_text = 0x7f0901c4;

  public static final int follow_add = 0x7f0901c5;

  public static final int follow_icon_group = 0x7f0901c6;

  public static final int follow_image = 0x7f0901c7;

  public static final int follow_item = 0x7f0901c8;

  public static final int follow_list_empty = 0x7f0901c9;

  public static final int follow_loading_group = 0x7f0901ca;

  public static final int follow_name = 0x7f0901cb;

  public static final int follow_verified = 0x7f0901cc;

  public static final int follows_count = 0x7f0901cd;

  public static final int footer_layout = 0x7f0901ce;

  public static final int forever = 0x7f0901cf;

  public static final int fortune_friendship = 0x7f0901d0;

  public static final int fortune_love = 0x7f0901d1;

  public static final int fortune_money = 0x7f0901d2;

  public static final int fragment_container = 0x7f0901d3;

  public static final int fragment_content = 0x7f0901d4;

  public static final int frameLayout = 0x7f0901d5;

  public static final int frame_add_picture = 0x7f0901d6;

  public static final int frame_edit_text = 0x7f0901d7;

  public static final int frame_name = 0x7f0901d8;

  public static final int friendship_rate_bar = 0x7f0901d9;

  public static final int fullscreen = 0x7f0901da;

  public static final int galley_arrow = 0x7f0901db;

  public static final int galley_group = 0x7f0901dc;

  public static final int gender_female = 0x7f0901dd;

  public static final int gender_group = 0x7f0901de;

  public static final int gender_male = 0x7f0901df;

  public static final int gender_secret = 0x7f0901e0;

  public static final int ghost_view = 0x7f0901e1;

  public static final int gift_describe = 0x7f0901e2;

  public static final int gift_image = 0x7f0901e3;

  public static final int glide_tag = 0x7f0901e4;

  public static final int go_camera = 0x7f0901e5;

  public static final int go_contribute = 0x7f0901e6;

  public static final int god_comment_content = 0x7f0901e7;

  public static final int god_comment_group = 0x7f0901e8;

  public static final int gone = 0x7f0901e9;

  public static final int grey_user_layout = 0x7f0901ea;

  public static final int grey_user_stub = 0x7f0901eb;

  public static final int grid_image = 0x7f0901ec;

  public static final int group_divider = 0x7f0901ed;

  public static final int groups = 0x7f0901ee;

  public static final int guide_detail_btn = 0x7f0901ef;

  public static final int guide_detail_image = 0x7f0901f0;

  public static final int guide_detail_tips = 0x7f0901f1;

  public static final int guide_image = 0x7f0901f2;

  public static final int guide_ok_btn = 0x7f0901f3;

  public static final int guide_review_btn = 0x7f0901f4;

  public static final int guide_review_tips = 0x7f0901f5;

  public static final int guide_tips = 0x7f0901f6;

  /**
   * guideline takes 0x1f7 (503) and guideline2 takes 0x1f8 (504). No guideline1 is declared here,
   * so the digit in the name does not count how many such fields exist.
   */
  public static final int guideline = 0x7f0901f7;

  public static final int guideline2 = 0x7f0901f8;

  /**
   * head_arrowImageView through head_tipsTextView (0x1f9 to 0x1fd) sort by the letter after
   * 'head_': a, c, l, p, t. header_refresh_time_container then follows at 0x1fe because 'head_'
   * ('_' 0x5f) sorts before 'heade' ('e' 0x65).
   */
  public static final int head_arrowImageView = 0x7f0901f9;

  public static final int head_contentLayout = 0x7f0901fa;

  public static final int head_lastUpdatedTextView = 0x7f0901fb;

  public static final int head_progressBar = 0x7f0901fc;

  public static final int head_tipsTextView = 0x7f0901fd;

  public static final int header_refresh_time_container = 0x7f0901fe;

  public static final int home = 0x7f0901ff;

  public static final int homeAsUp = 0x7f090200;

  public static final int icon = 0x7f090201;

  public static final int icon_container = 0x7f090202;

  public static final int icon_group = 0x7f090203;

  public static final int icon_only = 0x7f090204;

  public static final int ifRoom = 0x7f090205;

  public static final int image = 0x7f090206;

  /**
   * imageView through imageView5 take 0x207 to 0x20b (519 to 523); no imageView1 is declared.
   * image_gallery_back follows at 0x20c (524) because capital 'V' sorts before '_'.
   */
  public static final int imageView = 0x7f090207;

  public static final int imageView2 = 0x7f090208;

  public static final int imageView3 = 0x7f090209;

  public static final int imageView4 = 0x7f09020a;

  public static final int imageView5 = 0x7f09020b;

  public static final int image_gallery_back = 0x7f09020c;

  public static final int image_num_text = 0x7f09020d;

  public static final int image_recycler = 0x7f09020e;

  public static final int include = 0x7f09020f;

  public static final int indicator = 0x7f090210;

  /**
   * info takes 0x211 (529). The very next value goes to a fenravo-prefixed name rather than to the
   * injoyitem_ names that follow info in letter order.
   */
  public static final int info = 0x7f090211;

  /**
   * Takes 0x212 (530), right after info at 0x211, even though 'f' sorts before 'i'. The
   * fenravo-prefixed fields from here through fenravo_user_root (0x247) form one block placed
   * between info and injoyitem_action_group (0x248). Values still rise by one in declaration
   * order, so a field's place in the file, not its spelling, decides its value. Within the block
   * this name comes first because 'D' sorts before '_'.
   */
  public static final int fenravoDetailCommentBar = 0x7f090212;

  /**
   * fenravo_appbarLayout (0x213) and fenravo_appbarlayout (0x214) differ only in the case of one
   * letter. They are two separate ids, and 'L' (0x4c) sorts before 'l' (0x6c), which is why the
   * mixed-case one comes first.
   */
  public static final int fenravo_appbarLayout = 0x7f090213;

  /**
   * Separate id from fenravo_appbarLayout just above, and not interchangeable with it.
   */
  public static final int fenravo_appbarlayout = 0x7f090214;

  /**
   * First numbered field after the two appbar fields at 0x213 and 0x214, so it takes 0x215 (533).
   * Exactly 533 fields are declared above it, which matches its offset.
   */
  public static final int fenravo_comment_empty = 0x7f090215;

  public static final int fenravo_cos_float_button = 0x7f090216;

  public static final int fenravo_detail_card = 0x7f090217;

  public static final int fenravo_detail_comment_view = 0x7f090218;

  public static final int fenravo_detail_loadmore_text = 0x7f090219;

  public static final int fenravo_detail_root = 0x7f09021a;

  public static final int fenravo_event = 0x7f09021b;

  public static final int fenravo_home_cos = 0x7f09021c;

  public static final int fenravo_home_event_image = 0x7f09021d;

  public static final int fenravo_home_mission_center = 0x7f09021e;

  public static final int fenravo_home_pager = 0x7f09021f;

  public static final int fenravo_home_root = 0x7f090220;

  public static final int fenravo_home_tab = 0x7f090221;

  public static final int fenravo_image = 0x7f090222;

  public static final int fenravo_item_content = 0x7f090223;

  public static final int fenravo_item_image = 0x7f090224;

  public static final int fenravo_item_list_empty = 0x7f090225;

  public static final int fenravo_item_list_tag = 0x7f090226;

  public static final int fenravo_item_loadingBar = 0x7f090227;

  public static final int fenravo_item_loading_group = 0x7f090228;

  public static final int fenravo_item_loading_text = 0x7f090229;

  public static final int fenravo_item_recycleview = 0x7f09022a;

  public static final int fenravo_item_root = 0x7f09022b;

  public static final int fenravo_item_type = 0x7f09022c;

  public static final int fenravo_item_up_guide = 0x7f09022d;

  public static final int fenravo_item_up_show = 0x7f09022e;

  public static final int fenravo_label_recycleview = 0x7f09022f;

  public static final int fenravo_location = 0x7f090230;

  public static final int fenravo_long_image_tips = 0x7f090231;

  public static final int fenravo_pager = 0x7f090232;

  public static final int fenravo_photo_back = 0x7f090233;

  public static final int fenravo_photo_bottomBar = 0x7f090234;

  public static final int fenravo_photo_fb = 0x7f090235;

  public static final int fenravo_photo_save = 0x7f090236;

  public static final int fenravo_photo_whatsapp = 0x7f090237;

  public static final int fenravo_recycler = 0x7f090238;

  public static final int fenravo_review_pager = 0x7f090239;

  public static final int fenravo_review_root = 0x7f09023a;

  public static final int fenravo_review_toolbar = 0x7f09023b;

  public static final int fenravo_reward = 0x7f09023c;

  public static final int fenravo_root = 0x7f09023d;

  public static final int fenravo_settings = 0x7f09023e;

  public static final int fenravo_share_close = 0x7f09023f;

  public static final int fenravo_show_bar = 0x7f090240;

  public static final int fenravo_show_media = 0x7f090241;

  public static final int fenravo_show_progress = 0x7f090242;

  public static final int fenravo_tablayout = 0x7f090243;

  public static final int fenravo_tabs = 0x7f090244;

  public static final int fenravo_toolbar = 0x7f090245;

  public static final int fenravo_type = 0x7f090246;

  /**
   * Closes the fenravo-prefixed block at 0x247 (583). The block runs from 0x212 to 0x247, which is
   * 0x247 - 0x212 + 1 = 54 fields.
   */
  public static final int fenravo_user_root = 0x7f090247;

  /**
   * Character order resumes after the fenravo block, since 'inj' follows 'inf' of info. The value
   * 0x248 (584) carries on the count with no gap.
   */
  public static final int injoyitem_action_group = 0x7f090248;

  public static final int injoyitem_ad = 0x7f090249;

  public static final int injoyitem_ad_ation = 0x7f09024a;

  public static final int injoyitem_ad_content_group = 0x7f09024b;

  public static final int injoyitem_ad_desc = 0x7f09024c;

  public static final int injoyitem_ad_icon = 0x7f09024d;

  public static final int injoyitem_ad_image_group = 0x7f09024e;

  public static final int injoyitem_ad_item = 0x7f09024f;

  public static final int injoyitem_ad_layout = 0x7f090250;

  public static final int injoyitem_ad_title = 0x7f090251;

  public static final int injoyitem_add_follow = 0x7f090252;

  public static final int injoyitem_author_icon = 0x7f090253;

  public static final int injoyitem_author_verified = 0x7f090254;

  public static final int injoyitem_authorname = 0x7f090255;

  public static final int injoyitem_comment = 0x7f090256;

  public static final int injoyitem_comment_group = 0x7f090257;

  public static final int injoyitem_daily_action = 0x7f090258;

  public static final int injoyitem_detail1 = 0x7f090259;

  public static final int injoyitem_detail1_layout = 0x7f09025a;

  public static final int injoyitem_detail2 = 0x7f09025b;

  public static final int injoyitem_detail2_layout = 0x7f09025c;

  public static final int injoyitem_down = 0x7f09025d;

  public static final int injoyitem_down_area = 0x7f09025e;

  public static final int injoyitem_down_image = 0x7f09025f;

  public static final int injoyitem_download = 0x7f090260;

  public static final int injoyitem_download_area = 0x7f090261;

  public static final int injoyitem_download_icon = 0x7f090262;

  public static final int injoyitem_error_group = 0x7f090263;

  public static final int injoyitem_error_image = 0x7f090264;

  public static final int injoyitem_god_comment_group = 0x7f090265;

  public static final int injoyitem_gridview_mulit_photo = 0x7f090266;

  public static final int injoyitem_have_read = 0x7f090267;

  public static final int injoyitem_hot = 0x7f090268;

  public static final int injoyitem_label = 0x7f090269;

  public static final int injoyitem_lable1 = 0x7f09026a;

  public static final int injoyitem_lable2 = 0x7f09026b;

  public static final int injoyitem_layout = 0x7f09026c;

  public static final int injoyitem_location = 0x7f09026d;

  public static final int injoyitem_media_group = 0x7f09026e;

  public static final int injoyitem_media_summary = 0x7f09026f;

  public static final int injoyitem_more = 0x7f090270;

  public static final int injoyitem_msg = 0x7f090271;

  public static final int injoyitem_poster = 0x7f090272;

  public static final int injoyitem_preview = 0x7f090273;

  public static final int injoyitem_reward = 0x7f090274;

  public static final int injoyitem_save = 0x7f090275;

  public static final int injoyitem_summary = 0x7f090276;

  public static final int injoyitem_summary_group = 0x7f090277;

  public static final int injoyitem_title_group = 0x7f090278;

  public static final int injoyitem_try_refresh = 0x7f090279;

  public static final int injoyitem_up = 0x7f09027a;

  public static final int injoyitem_up_area = 0x7f09027b;

  public static final int injoyitem_up_image = 0x7f09027c;

  public static final int injoyitem_verify_info = 0x7f09027d;

  public static final int injoyitem_view_more = 0x7f09027e;

  public static final int injoyitem_viewstub_mulit_photo = 0x7f09027f;

  public static final int injoyitem_viewstub_videoplayer = 0x7f090280;

  public static final int injoyitem_youtube = 0x7f090281;

  /**
   * injoyitm_down (0x282, 642) and injoyitem_down (0x25d, 605) are separate fields 37 apart.
   * Spelled 'injoyitm', this name sorts after the injoyitem_ names above it, because at the eighth
   * character 'm' follows 'e'.
   */
  public static final int injoyitm_down = 0x7f090282;

  public static final int injoyitm_down_area = 0x7f090283;

  public static final int inline = 0x7f090284;

  public static final int input_ok = 0x7f090285;

  public static final int inside_bar = 0x7f090286;

  public static final int integral_detail = 0x7f090287;

  public static final int integral_tips = 0x7f090288;

  public static final int invisible = 0x7f090289;

  public static final int invite_btn = 0x7f09028a;

  public static final int invite_by_whatsapp = 0x7f09028b;

  public static final int invite_close = 0x7f09028c;

  public static final int invite_describe = 0x7f09028d;

  public static final int invite_friends = 0x7f09028e;

  public static final int invite_icon = 0x7f09028f;

  public static final int invite_name = 0x7f090290;

  public static final int invite_root = 0x7f090291;

  public static final int inviter_info = 0x7f090292;

  public static final int italic = 0x7f090293;

  public static final int item_author_icon = 0x7f090294;

  public static final int item_author_name = 0x7f090295;

  public static final int item_card_view = 0x7f090296;

  public static final int item_info_group = 0x7f090297;

  public static final int item_lable = 0x7f090298;

  public static final int item_loadingBar = 0x7f090299;

  public static final int item_media_group = 0x7f09029a;

  public static final int item_media_poster = 0x7f09029b;

  public static final int item_media_type = 0x7f09029c;

  public static final int item_media_video = 0x7f09029d;

  public static final int item_summary = 0x7f09029e;

  public static final int item_text = 0x7f09029f;

  public static final int item_title_group = 0x7f0902a0;

  public static final int item_touch_helper_previous_elevation = 0x7f0902a1;

  public static final int iv_image = 0x7f0902a2;

  public static final int jc_player = 0x7f0902a3;

  public static final int joke_collect = 0x7f0902a4;

  public static final int joke_diy = 0x7f0902a5;

  public static final int joke_image = 0x7f0902a6;

  public static final int joke_report = 0x7f0902a7;

  public static final int joke_review = 0x7f0902a8;

  public static final int joke_save = 0x7f0902a9;

  public static final int just_english = 0x7f0902aa;

  /**
   * label1, label1_checkbox and label1_group (0x2ab to 0x2ad) come before label2 (0x2ae). '1'
   * sorts before '2', and each name sorts before its own longer extensions.
   */
  public static final int label1 = 0x7f0902ab;

  public static final int label1_checkbox = 0x7f0902ac;

  public static final int label1_group = 0x7f0902ad;

  public static final int label2 = 0x7f0902ae;

  public static final int label2_checkbox = 0x7f0902af;

  public static final int label2_group = 0x7f0902b0;

  public static final int label_count = 0x7f0902b1;

  public static final int label_description = 0x7f0902b2;

  public static final int label_edit = 0x7f0902b3;

  public static final int label_follow = 0x7f0902b4;

  public static final int label_image = 0x7f0902b5;

  public static final int label_item = 0x7f0902b6;

  public static final int label_joined = 0x7f0902b7;

  public static final int label_layout = 0x7f0902b8;

  public static final int label_list_empty = 0x7f0902b9;

  public static final int label_loading_group = 0x7f0902ba;

  public static final int label_name = 0x7f0902bb;

  public static final int label_posts = 0x7f0902bc;

  public static final int label_recycler_view = 0x7f0902bd;

  public static final int label_select_ok = 0x7f0902be;

  public static final int label_text = 0x7f0902bf;

  public static final int label_title = 0x7f0902c0;

  public static final int labeled = 0x7f0902c1;

  public static final int labelsView = 0x7f0902c2;

  public static final int labels_recycler = 0x7f0902c3;

  public static final int lang_item_icon = 0x7f0902c4;

  public static final int lang_item_name = 0x7f0902c5;

  public static final int language_decline_title = 0x7f0902c6;

  public static final int language_pass_title = 0x7f0902c7;

  public static final int language_recycler_view = 0x7f0902c8;

  public static final int language_review_decline = 0x7f0902c9;

  public static final int language_review_decline_bg = 0x7f0902ca;

  public static final int language_review_none = 0x7f0902cb;

  public static final int language_review_pass = 0x7f0902cc;

  public static final int language_review_skip = 0x7f0902cd;

  public static final int language_select = 0x7f0902ce;

  public static final int language_select_item = 0x7f0902cf;

  public static final int language_select_ok = 0x7f0902d0;

  public static final int language_text = 0x7f0902d1;

  public static final int language_title = 0x7f0902d2;

  public static final int large = 0x7f0902d3;

  public static final int largeLabel = 0x7f0902d4;

  public static final int last_refresh_time = 0x7f0902d5;

  public static final int layout_bottom = 0x7f0902d6;

  public static final int layout_top = 0x7f0902d7;

  public static final int left = 0x7f0902d8;

  public static final int light = 0x7f0902d9;

  public static final int liked_recycleview = 0x7f0902da;

  /**
   * line1 and line3 take adjacent values, 0x2db and 0x2dc. Digits in names reserve no values, so
   * with no line2 declared the two differ by one.
   */
  public static final int line1 = 0x7f0902db;

  public static final int line3 = 0x7f0902dc;

  public static final int linear = 0x7f0902dd;

  public static final int link_text = 0x7f0902de;

  public static final int listMode = 0x7f0902df;

  public static final int list_item = 0x7f0902e0;

  public static final int listview_foot_more = 0x7f0902e1;

  public static final int listview_foot_progress = 0x7f0902e2;

  public static final int listview_header_arrow = 0x7f0902e3;

  public static final int listview_header_content = 0x7f0902e4;

  public static final int listview_header_progressbar = 0x7f0902e5;

  public static final int listview_header_text = 0x7f0902e6;

  public static final int living_back = 0x7f0902e7;

  public static final int living_barrage = 0x7f0902e8;

  public static final int living_bg = 0x7f0902e9;

  public static final int living_content = 0x7f0902ea;

  public static final int living_info = 0x7f0902eb;

  public static final int living_message_content = 0x7f0902ec;

  public static final int living_message_icon = 0x7f0902ed;

  public static final int living_message_image = 0x7f0902ee;

  public static final int living_message_title = 0x7f0902ef;

  public static final int living_negative = 0x7f0902f0;

  public static final int living_positive = 0x7f0902f1;

  public static final int living_reward_gift_list = 0x7f0902f2;

  public static final int living_reward_submit = 0x7f0902f3;

  public static final int living_splash = 0x7f0902f4;

  public static final int living_splash_image = 0x7f0902f5;

  public static final int living_title = 0x7f0902f6;

  public static final int living_toast = 0x7f0902f7;

  public static final int living_toast_close = 0x7f0902f8;

  public static final int living_toast_icon = 0x7f0902f9;

  public static final int living_toast_text = 0x7f0902fa;

  public static final int living_visitor_arrow = 0x7f0902fb;

  public static final int living_visitor_count = 0x7f0902fc;

  public static final int living_visitor_icon_1 = 0x7f0902fd;

  public static final int living_visitor_icon_2 = 0x7f0902fe;

  public static final int living_visitor_icon_3 = 0x7f0902ff;

  /**
   * loading takes 0x300 (768), which is 3 × 256, and the loading_ fields continue to 0x304. The
   * round number reflects only this field's position.
   */
  public static final int loading = 0x7f090300;

  public static final int loading_group = 0x7f090301;

  public static final int loading_indicator = 0x7f090302;

  public static final int loading_progress = 0x7f090303;

  public static final int loading_text = 0x7f090304;

  public static final int location_item = 0x7f090305;

  public static final int login_dialog_btn_close = 0x7f090306;

  public static final int login_dialog_btn_facebook = 0x7f090307;

  public static final int login_dialog_btn_google = 0x7f090308;

  public static final int login_dialog_btn_layout = 0x7f090309;

  public static final int login_dialog_btn_vistor = 0x7f09030a;

  public static final int login_dialog_content = 0x7f09030b;

  public static final int login_dialog_progressbar = 0x7f09030c;

  public static final int logo = 0x7f09030d;

  public static final int logo_group = 0x7f09030e;

  public static final int logout_text = 0x7f09030f;

  /**
   * The camel-case loveTest… names (0x310 and 0x311, from 784) come before love_name_1 (0x312,
   * 786) because 'T' (0x54) sorts before '_' (0x5f).
   */
  public static final int loveTestInputFragment = 0x7f090310;

  public static final int loveTestResultFragment = 0x7f090311;

  public static final int love_name_1 = 0x7f090312;

  public static final int love_name_2 = 0x7f090313;

  public static final int love_rate = 0x7f090314;

  public static final int love_rate_bar = 0x7f090315;

  public static final int love_result_describe = 0x7f090316;

  public static final int love_result_heart = 0x7f090317;

  public static final int love_result_share = 0x7f090318;

  public static final int love_test_again = 0x7f090319;

  public static final int love_test_back = 0x7f09031a;

  public static final int love_test_info = 0x7f09031b;

  public static final int love_test_nav_graph_xml = 0x7f09031c;

  public static final int love_test_result = 0x7f09031d;

  public static final int luckyNumberFragment = 0x7f09031e;

  public static final int luckyNumberResultFragment = 0x7f09031f;

  public static final int lucky_ad = 0x7f090320;

  public static final int lucky_back = 0x7f090321;

  public static final int lucky_content_group = 0x7f090322;

  public static final int lucky_number_card = 0x7f090323;

  public static final int lucky_number_describe = 0x7f090324;

  public static final int lucky_number_image = 0x7f090325;

  public static final int lucky_number_info = 0x7f090326;

  public static final int lucky_number_nav_graph_xml = 0x7f090327;

  public static final int lucky_number_num = 0x7f090328;

  public static final int lucky_number_share_facebook = 0x7f090329;

  public static final int lucky_number_share_whatsapp = 0x7f09032a;

  public static final int lucky_number_title = 0x7f09032b;

  public static final int lucky_result_back = 0x7f09032c;

  public static final int lucky_result_image = 0x7f09032d;

  public static final int lucky_result_text = 0x7f09032e;

  public static final int lucky_result_title = 0x7f09032f;

  public static final int male_item = 0x7f090330;

  public static final int male_select = 0x7f090331;

  public static final int masked = 0x7f090332;

  public static final int me_unread_count = 0x7f090333;

  public static final int media_actions = 0x7f090334;

  public static final int media_back = 0x7f090335;

  public static final int media_background = 0x7f090336;

  public static final int media_close = 0x7f090337;

  public static final int media_delete = 0x7f090338;

  public static final int media_duration = 0x7f090339;

  public static final int media_image = 0x7f09033a;

  public static final int media_preview = 0x7f09033b;

  public static final int media_root = 0x7f09033c;

  public static final int media_share = 0x7f09033d;

  public static final int media_type = 0x7f09033e;

  public static final int media_viewpager = 0x7f09033f;

  public static final int menu_browser = 0x7f090340;

  public static final int menu_contribute = 0x7f090341;

  public static final int menu_edit = 0x7f090342;

  public static final int menu_image = 0x7f090343;

  public static final int menu_send = 0x7f090344;

  public static final int menu_user_setting = 0x7f090345;

  public static final int menu_video = 0x7f090346;

  public static final int message = 0x7f090347;

  public static final int message_container = 0x7f090348;

  public static final int message_content = 0x7f090349;

  public static final int message_content_area = 0x7f09034a;

  public static final int message_image = 0x7f09034b;

  public static final int message_list_empty = 0x7f09034c;

  public static final int message_loading_group = 0x7f09034d;

  public static final int message_preview_image = 0x7f09034e;

  public static final int message_recycle_view = 0x7f09034f;

  public static final int message_right_area = 0x7f090350;

  public static final int message_summary = 0x7f090351;

  public static final int message_time = 0x7f090352;

  public static final int message_unread_count = 0x7f090353;

  public static final int message_up = 0x7f090354;

  public static final int messenger_send_button = 0x7f090355;

  public static final int middle = 0x7f090356;

  public static final int mini = 0x7f090357;

  public static final int mode_select = 0x7f090358;

  public static final int modify_close = 0x7f090359;

  public static final int modify_progress = 0x7f09035a;

  public static final int modify_save = 0x7f09035b;

  public static final int modify_title = 0x7f09035c;

  public static final int modify_user_icon = 0x7f09035d;

  public static final int modify_user_name = 0x7f09035e;

  public static final int modify_user_signature = 0x7f09035f;

  public static final int money_rate_bar = 0x7f090360;

  public static final int mtrl_child_content_container = 0x7f090361;

  public static final int mtrl_internal_children_alpha_tag = 0x7f090362;

  public static final int multi_photo_item = 0x7f090363;

  public static final int multi_photo_item_loadingBar = 0x7f090364;

  public static final int multi_photo_root = 0x7f090365;

  public static final int multi_photo_type_item = 0x7f090366;

  public static final int multi_show_progress = 0x7f090367;

  public static final int multi_text = 0x7f090368;

  public static final int multiply = 0x7f090369;

  public static final int mute = 0x7f09036a;

  public static final int my_nav_host_fragment = 0x7f09036b;

  public static final int name_confirm = 0x7f09036c;

  public static final int name_input_1 = 0x7f09036d;

  public static final int name_input_2 = 0x7f09036e;

  public static final int native_ad_view = 0x7f09036f;

  public static final int nav_controller_view_tag = 0x7f090370;

  public static final int nav_graph_main_xml = 0x7f090371;

  public static final int nav_setting_content = 0x7f090372;

  public static final int navigation_header_container = 0x7f090373;

  public static final int never = 0x7f090374;

  public static final int never_display = 0x7f090375;

  public static final int new_page = 0x7f090376;

  public static final int no_tips = 0x7f090377;

  /**
   * none takes 0x378 (888). It follows no_tips (0x377) because at the third character '_' (0x5f)
   * sorts before 'n'. Just above, never (0x374) and never_display (0x375) come before new_page
   * (0x376) since 'v' sorts before 'w'.
   */
  public static final int none = 0x7f090378;

  public static final int normal = 0x7f090379;

  public static final int normal_user_layout = 0x7f09037a;

  public static final int normal_user_stub = 0x7f09037b;

  public static final int notice_content = 0x7f09037c;

  public static final int notice_start = 0x7f09037d;

  public static final int notification_background = 0x7f09037e;

  public static final int notification_main_column = 0x7f09037f;

  public static final int notification_main_column_container = 0x7f090380;

  public static final int notification_switch = 0x7f090381;

  public static final int offline_action_leave = 0x7f090382;

  public static final int offline_action_more = 0x7f090383;

  public static final int offline_layout = 0x7f090384;

  public static final int open_graph = 0x7f090385;

  public static final int outline = 0x7f090386;

  public static final int oval = 0x7f090387;

  public static final int packed = 0x7f090388;

  public static final int page = 0x7f090389;

  public static final int parallax = 0x7f09038a;

  public static final int parent = 0x7f09038b;

  public static final int parentPanel = 0x7f09038c;

  public static final int parent_matrix = 0x7f09038d;

  public static final int particleTextView = 0x7f09038e;

  public static final int partner_arrow = 0x7f09038f;

  public static final int partner_count = 0x7f090390;

  public static final int partner_group = 0x7f090391;

  public static final int partner_medal_1 = 0x7f090392;

  public static final int partner_medal_2 = 0x7f090393;

  public static final int partner_medal_3 = 0x7f090394;

  public static final int partner_medal_4 = 0x7f090395;

  public static final int pass_bar = 0x7f090396;

  public static final int pass_percent = 0x7f090397;

  public static final int patronInputFragment = 0x7f090398;

  public static final int patronResultFragment = 0x7f090399;

  public static final int patron_ad = 0x7f09039a;

  public static final int patron_and_lucky_numer_card = 0x7f09039b;

  public static final int patron_back = 0x7f09039c;

  public static final int patron_confirm = 0x7f09039d;

  public static final int patron_content_group = 0x7f09039e;

  public static final int patron_image = 0x7f09039f;

  public static final int patron_info = 0x7f0903a0;

  public static final int patron_input = 0x7f0903a1;

  public static final int patron_result_back = 0x7f0903a2;

  public static final int patron_result_image = 0x7f0903a3;

  public static final int patron_result_text = 0x7f0903a4;

  public static final int patron_result_title = 0x7f0903a5;

  public static final int patron_share_facebook = 0x7f0903a6;

  public static final int patron_share_whatsapp = 0x7f0903a7;

  public static final int patron_title = 0x7f0903a8;

  public static final int paytm = 0x7f0903a9;

  public static final int paytm2 = 0x7f0903aa;

  public static final int paytm_divider = 0x7f0903ab;

  public static final int paytm_divider2 = 0x7f0903ac;

  public static final int paytm_group = 0x7f0903ad;

  public static final int paytm_group2 = 0x7f0903ae;

  public static final int paytm_text = 0x7f0903af;

  public static final int paytm_text2 = 0x7f0903b0;

  public static final int percent = 0x7f0903b1;

  public static final int photo_check = 0x7f0903b2;

  public static final int photo_image = 0x7f0903b3;

  public static final int photo_layout = 0x7f0903b4;

  public static final int photo_mask = 0x7f0903b5;

  public static final int photo_preview = 0x7f0903b6;

  public static final int photo_property = 0x7f0903b7;

  public static final int photo_sub_image = 0x7f0903b8;

  public static final int photo_tab = 0x7f0903b9;

  public static final int pin = 0x7f0903ba;

  public static final int player_item = 0x7f0903bb;

  public static final int points = 0x7f0903bc;

  public static final int policy_confirm_button = 0x7f0903bd;

  public static final int policy_title = 0x7f0903be;

  public static final int post_edit_head = 0x7f0903bf;

  public static final int post_label_layout = 0x7f0903c0;

  public static final int post_num = 0x7f0903c1;

  public static final int poster_recycler = 0x7f0903c2;

  public static final int posts_count = 0x7f0903c3;

  public static final int prefer_close = 0x7f0903c4;

  public static final int prefer_language_divider = 0x7f0903c5;

  public static final int prefer_view_pager = 0x7f0903c6;

  public static final int preview_bottom_layer = 0x7f0903c7;

  public static final int preview_group = 0x7f0903c8;

  public static final int preview_image = 0x7f0903c9;

  public static final int preview_layout = 0x7f0903ca;

  public static final int privacy_policy = 0x7f0903cb;

  public static final int progress = 0x7f0903cc;

  public static final int progress_bar = 0x7f0903cd;

  public static final int progress_circular = 0x7f0903ce;

  public static final int progress_horizontal = 0x7f0903cf;

  public static final int progress_layout = 0x7f0903d0;

  public static final int progress_percent = 0x7f0903d1;

  public static final int progress_title = 0x7f0903d2;

  public static final int push_switch = 0x7f0903d3;

  public static final int question_description = 0x7f0903d4;

  public static final int quiz_ad = 0x7f0903d5;

  public static final int quiz_choice = 0x7f0903d6;

  public static final int quiz_choice_recycler = 0x7f0903d7;

  public static final int quiz_container = 0x7f0903d8;

  public static final int quiz_describe = 0x7f0903d9;

  public static final int quiz_detail_pager = 0x7f0903da;

  public static final int quiz_detail_shadow = 0x7f0903db;

  public static final int quiz_image = 0x7f0903dc;

  public static final int quiz_image_card = 0x7f0903dd;

  public static final int quiz_index_back = 0x7f0903de;

  public static final int quiz_list_back = 0x7f0903df;

  public static final int quiz_name = 0x7f0903e0;

  public static final int quiz_number = 0x7f0903e1;

  public static final int quiz_recycler = 0x7f0903e2;

  public static final int quiz_result_again = 0x7f0903e3;

  public static final int quiz_result_back = 0x7f0903e4;

  public static final int quiz_result_describe = 0x7f0903e5;

  public static final int quiz_result_image = 0x7f0903e6;

  public static final int quiz_share_facebook = 0x7f0903e7;

  public static final int quiz_share_fenravo = 0x7f0903e8;

  public static final int quiz_share_whatsapp = 0x7f0903e9;

  public static final int quiz_start = 0x7f0903ea;

  public static final int quiz_status = 0x7f0903eb;

  public static final int quiz_submit_image = 0x7f0903ec;

  public static final int quiz_title = 0x7f0903ed;

  public static final int quiz_toast = 0x7f0903ee;

  public static final int quiz_toolbar = 0x7f0903ef;

  public static final int qusetion_image = 0x7f0903f0;

  public static final int radial = 0x7f0903f1;

  public static final int radio = 0x7f0903f2;

  public static final int radio_select = 0x7f0903f3;

  public static final int rank_group = 0x7f0903f4;

  public static final int rank_image = 0x7f0903f5;

  public static final int rank_item = 0x7f0903f6;

  public static final int rank_level = 0x7f0903f7;

  public static final int rank_list_empty = 0x7f0903f8;

  public static final int rate_dialog_title_icon = 0x7f0903f9;

  public static final int rcmd_card_content = 0x7f0903fa;

  public static final int rcmd_item_list_empty = 0x7f0903fb;

  public static final int recommend_area = 0x7f0903fc;

  public static final int recommend_card_check = 0x7f0903fd;

  public static final int recommend_card_img = 0x7f0903fe;

  public static final int recommend_content = 0x7f0903ff;

  public static final int recommend_description = 0x7f090400;

  public static final int recommend_detail = 0x7f090401;

  public static final int recommend_expand = 0x7f090402;

  public static final int recommend_follow = 0x7f090403;

  public static final int recommend_guide_content = 0x7f090404;

  public static final int recommend_image = 0x7f090405;

  public static final int recommend_info_area = 0x7f090406;

  public static final int recommend_item = 0x7f090407;

  public static final int recommend_item_image = 0x7f090408;

  public static final int recommend_item_title = 0x7f090409;

  public static final int recommend_item_title_2 = 0x7f09040a;

  public static final int recommend_layout = 0x7f09040b;

  public static final int recommend_list_divider = 0x7f09040c;

  public static final int recommend_more = 0x7f09040d;

  public static final int recommend_name = 0x7f09040e;

  public static final int recommend_pager = 0x7f09040f;

  public static final int recommend_recycler = 0x7f090410;

  public static final int recommend_square_area = 0x7f090411;

  public static final int recommend_text = 0x7f090412;

  public static final int recommend_title = 0x7f090413;

  public static final int recommend_title_line = 0x7f090414;

  public static final int rectangle = 0x7f090415;

  public static final int rectangle_icon = 0x7f090416;

  public static final int recycler_view = 0x7f090417;

  public static final int refresh_status_textview = 0x7f090418;

  public static final int report_ad = 0x7f090419;

  public static final int report_contact_input = 0x7f09041a;

  public static final int report_copyright = 0x7f09041b;

  public static final int report_edit_contact = 0x7f09041c;

  public static final int report_edit_text = 0x7f09041d;

  public static final int report_offensive = 0x7f09041e;

  public static final int report_other = 0x7f09041f;

  public static final int report_porn = 0x7f090420;

  public static final int report_spam = 0x7f090421;

  public static final int report_text_input = 0x7f090422;

  public static final int report_watermark = 0x7f090423;

  public static final int restart = 0x7f090424;

  public static final int result_ad_1 = 0x7f090425;

  public static final int result_ad_2 = 0x7f090426;

  public static final int result_lucky_number_card = 0x7f090427;

  public static final int result_patron_card = 0x7f090428;

  public static final int reverse = 0x7f090429;

  public static final int review_action = 0x7f09042a;

  public static final int review_action_group = 0x7f09042b;

  public static final int review_content = 0x7f09042c;

  public static final int review_empty = 0x7f09042d;

  public static final int review_empty_group = 0x7f09042e;

  public static final int review_fail = 0x7f09042f;

  /**
   * review_fail2 (0x430) sits right after review_fail (0x42f) and before review_loading (0x431):
   * it extends review_fail's name, and 'f' sorts before 'l'.
   */
  public static final int review_fail2 = 0x7f090430;

  public static final int review_loading = 0x7f090431;

  public static final int review_pass = 0x7f090432;

  public static final int review_pass2 = 0x7f090433;

  public static final int review_policy_ban = 0x7f090434;

  public static final int review_policy_decline = 0x7f090435;

  public static final int review_policy_pass = 0x7f090436;

  public static final int review_progress = 0x7f090437;

  public static final int review_reason = 0x7f090438;

  public static final int review_report = 0x7f090439;

  public static final int review_result_group = 0x7f09043a;

  public static final int review_skip = 0x7f09043b;

  public static final int review_status_1 = 0x7f09043c;

  public static final int review_status_2 = 0x7f09043d;

  public static final int review_status_3 = 0x7f09043e;

  public static final int review_tile_ban = 0x7f09043f;

  public static final int review_tile_decline = 0x7f090440;

  public static final int review_tile_pass = 0x7f090441;

  public static final int reward_button = 0x7f090442;

  public static final int reward_info = 0x7f090443;

  public static final int reward_submit = 0x7f090444;

  public static final int reward_user_1 = 0x7f090445;

  public static final int reward_user_2 = 0x7f090446;

  public static final int reward_user_3 = 0x7f090447;

  public static final int reward_user_4 = 0x7f090448;

  public static final int reward_user_5 = 0x7f090449;

  public static final int right = 0x7f09044a;

  public static final int right_group = 0x7f09044b;

  public static final int right_icon = 0x7f09044c;

  public static final int right_side = 0x7f09044d;

  public static final int ripple_view = 0x7f09044e;

  public static final int rootLayout = 0x7f09044f;

  public static final int round = 0x7f090450;

  public static final int round_progress = 0x7f090451;

  public static final int save = 0x7f090452;

  public static final int save_image_matrix = 0x7f090453;

  public static final int save_non_transition_alpha = 0x7f090454;

  public static final int save_picture = 0x7f090455;

  public static final int save_scale_type = 0x7f090456;

  public static final int save_text = 0x7f090457;

  public static final int screen = 0x7f090458;

  /**
   * scroll, scrollIndicatorDown, scrollIndicatorUp, scrollView, scroll_photo and scrollable take
   * 0x459 to 0x45e. Within this group the capital letters come first, then '_', then lowercase,
   * matching character codes 0x41–0x5a, 0x5f and 0x61–0x7a.
   */
  public static final int scroll = 0x7f090459;

  public static final int scrollIndicatorDown = 0x7f09045a;

  public static final int scrollIndicatorUp = 0x7f09045b;

  public static final int scrollView = 0x7f09045c;

  public static final int scroll_photo = 0x7f09045d;

  public static final int scrollable = 0x7f09045e;

  public static final int search_arrow = 0x7f09045f;

  public static final int search_badge = 0x7f090460;

  public static final int search_bar = 0x7f090461;

  public static final int search_button = 0x7f090462;

  public static final int search_close_btn = 0x7f090463;

  public static final int search_edit_frame = 0x7f090464;

  public static final int search_facebook_friends = 0x7f090465;

  public static final int search_friends = 0x7f090466;

  public static final int search_go_btn = 0x7f090467;

  public static final int search_group = 0x7f090468;

  public static final int search_img = 0x7f090469;

  public static final int search_mag_icon = 0x7f09046a;

  public static final int search_plate = 0x7f09046b;

  public static final int search_src_text = 0x7f09046c;

  public static final int search_text = 0x7f09046d;

  public static final int search_voice_btn = 0x7f09046e;

  public static final int secret_select = 0x7f09046f;

  public static final int see_it = 0x7f090470;

  public static final int select_album = 0x7f090471;

  public static final int select_camera = 0x7f090472;

  public static final int select_dialog_listview = 0x7f090473;

  public static final int selected = 0x7f090474;

  public static final int setting_about = 0x7f090475;

  public static final int setting_arrow = 0x7f090476;

  public static final int setting_auto_play = 0x7f090477;

  public static final int setting_auto_play_arrow = 0x7f090478;

  public static final int setting_autoplay_type = 0x7f090479;

  public static final int setting_cache = 0x7f09047a;

  public static final int setting_cache_size = 0x7f09047b;

  public static final int setting_check_update = 0x7f09047c;

  public static final int setting_content = 0x7f09047d;

  public static final int setting_feedback = 0x7f09047e;

  public static final int setting_follow_us = 0x7f09047f;

  public static final int setting_group = 0x7f090480;

  public static final int setting_logout = 0x7f090481;

  public static final int setting_notification = 0x7f090482;

  public static final int setting_push = 0x7f090483;

  public static final int setting_rate_us = 0x7f090484;

  public static final int setting_share = 0x7f090485;

  public static final int share = 0x7f090486;

  public static final int share_cancel = 0x7f090487;

  public static final int share_dialog_btn_facebook = 0x7f090488;

  public static final int share_dialog_btn_whatsapp = 0x7f090489;

  public static final int share_download = 0x7f09048a;

  public static final int share_facebook = 0x7f09048b;

  public static final int share_group = 0x7f09048c;

  public static final int share_fenravo = 0x7f09048d;

  public static final int share_ins = 0x7f09048e;

  public static final int share_instagram = 0x7f09048f;

  public static final int share_link = 0x7f090490;

  public static final int share_messenger = 0x7f090491;

  public static final int share_more = 0x7f090492;

  public static final int share_root = 0x7f090493;

  public static final int share_tip = 0x7f090494;

  public static final int share_to_sticker = 0x7f090495;

  public static final int share_whatsapp = 0x7f090496;

  public static final int share_whatsapp_area = 0x7f090497;

  public static final int shimmerContent = 0x7f090498;

  public static final int shortcut = 0x7f090499;

  public static final int showCustom = 0x7f09049a;

  public static final int showHome = 0x7f09049b;

  public static final int showTitle = 0x7f09049c;

  public static final int show_back = 0x7f09049d;

  public static final int show_image = 0x7f09049e;

  public static final int show_fenravo_card_root = 0x7f09049f;

  public static final int show_fenravo_mulit_photo_pager = 0x7f0904a0;

  public static final int show_language = 0x7f0904a1;

  public static final int show_video_barrage_recycle = 0x7f0904a2;

  public static final int show_video_comment = 0x7f0904a3;

  public static final int show_video_comment_icon = 0x7f0904a4;

  public static final int show_video_labels = 0x7f0904a5;

  public static final int show_video_more = 0x7f0904a6;

  public static final int show_video_next = 0x7f0904a7;

  public static final int show_video_reward = 0x7f0904a8;

  public static final int show_video_save = 0x7f0904a9;

  public static final int show_video_share = 0x7f0904aa;

  public static final int show_video_summary = 0x7f0904ab;

  public static final int show_video_up = 0x7f0904ac;

  public static final int show_video_user_icon = 0x7f0904ad;

  public static final int show_video_user_verify = 0x7f0904ae;

  public static final int simpleRipple = 0x7f0904af;

  public static final int skin_tag_id = 0x7f0904b0;

  public static final int small = 0x7f0904b1;

  public static final int smallLabel = 0x7f0904b2;

  public static final int snackbar_action = 0x7f0904b3;

  public static final int snackbar_text = 0x7f0904b4;

  public static final int snap = 0x7f0904b5;

  public static final int snapMargins = 0x7f0904b6;

  public static final int social_saved_share_Facebook = 0x7f0904b7;

  public static final int social_saved_share_Instagram = 0x7f0904b8;

  public static final int social_saved_share_Messager = 0x7f0904b9;

  public static final int social_saved_share_More = 0x7f0904ba;

  public static final int social_saved_share_title = 0x7f0904bb;

  public static final int social_saved_share_whatsApp = 0x7f0904bc;

  public static final int social_share_item_icon = 0x7f0904bd;

  public static final int social_share_item_title = 0x7f0904be;

  public static final int social_share_pop_icon = 0x7f0904bf;

  public static final int social_share_rv_list = 0x7f0904c0;

  public static final int social_share_text_Insagram = 0x7f0904c1;

  public static final int social_share_text_cancel = 0x7f0904c2;

  public static final int social_share_text_faceBook = 0x7f0904c3;

  public static final int social_share_text_messenger = 0x7f0904c4;

  public static final int social_share_text_more = 0x7f0904c5;

  public static final int social_share_text_whatsApp = 0x7f0904c6;

  public static final int social_share_title = 0x7f0904c7;

  public static final int spacer = 0x7f0904c8;

  /**
   * The four spb_interpolator_ fields (0x4c9 to 0x4cc) run accelerate, acceleratedecelerate,
   * decelerate, linear. 'accelerate' is a prefix of 'acceleratedecelerate', so it comes first.
   */
  public static final int spb_interpolator_accelerate = 0x7f0904c9;

  public static final int spb_interpolator_acceleratedecelerate = 0x7f0904ca;

  public static final int spb_interpolator_decelerate = 0x7f0904cb;

  public static final int spb_interpolator_linear = 0x7f0904cc;

  public static final int splash_ad = 0x7f0904cd;

  public static final int splash_image = 0x7f0904ce;

  public static final int split_action_bar = 0x7f0904cf;

  public static final int spread = 0x7f0904d0;

  public static final int spread_inside = 0x7f0904d1;

  public static final int src_atop = 0x7f0904d2;

  public static final int src_in = 0x7f0904d3;

  public static final int src_over = 0x7f0904d4;

  public static final int standard = 0x7f0904d5;

  public static final int start = 0x7f0904d6;

  public static final int status_bar_latest_event_content = 0x7f0904d7;

  public static final int status_empty = 0x7f0904d8;

  public static final int status_expire_time = 0x7f0904d9;

  public static final int status_gif_loadingBar = 0x7f0904da;

  public static final int status_image = 0x7f0904db;

  public static final int status_item = 0x7f0904dc;

  public static final int status_media_group = 0x7f0904dd;

  public static final int status_pager = 0x7f0904de;

  public static final int status_post = 0x7f0904df;

  public static final int status_recycler = 0x7f0904e0;

  public static final int status_root = 0x7f0904e1;

  public static final int status_save = 0x7f0904e2;

  public static final int status_selected = 0x7f0904e3;

  public static final int status_tabs = 0x7f0904e4;

  public static final int status_type = 0x7f0904e5;

  public static final int status_videoplayer = 0x7f0904e6;

  public static final int status_whatsapp = 0x7f0904e7;

  public static final int sticker_text = 0x7f0904e8;

  public static final int stretch = 0x7f0904e9;

  public static final int sub_recycler = 0x7f0904ea;

  public static final int sub_title_group = 0x7f0904eb;

  public static final int submenuarrow = 0x7f0904ec;

  public static final int submit_area = 0x7f0904ed;

  public static final int subscribe_label_title = 0x7f0904ee;

  public static final int summary = 0x7f0904ef;

  public static final int summary_blur = 0x7f0904f0;

  public static final int summary_group = 0x7f0904f1;

  public static final int surface_container = 0x7f0904f2;

  public static final int tabMode = 0x7f0904f3;

  public static final int tab_add = 0x7f0904f4;

  public static final int tab_add_image = 0x7f0904f5;

  public static final int tab_close = 0x7f0904f6;

  public static final int tab_close_group = 0x7f0904f7;

  public static final int tab_close_text = 0x7f0904f8;

  public static final int tab_explore = 0x7f0904f9;

  public static final int tab_explore_text = 0x7f0904fa;

  public static final int tab_home = 0x7f0904fb;

  public static final int tab_home_image = 0x7f0904fc;

  public static final int tab_home_text = 0x7f0904fd;

  public static final int tab_image = 0x7f0904fe;

  public static final int tab_keep = 0x7f0904ff;

  public static final int tab_language_chose = 0x7f090500;

  public static final int tab_me = 0x7f090501;

  public static final int tab_me_image = 0x7f090502;

  public static final int tab_message = 0x7f090503;

  public static final int tab_message_image = 0x7f090504;

  public static final int tab_message_text = 0x7f090505;

  public static final int tab_modes = 0x7f090506;

  public static final int tab_name = 0x7f090507;

  public static final int tab_red_dot = 0x7f090508;

  public static final int tab_show_text = 0x7f090509;

  public static final int tab_status_image = 0x7f09050a;

  /**
   * tag_key_data (0x50b) and tag_key_position (0x50c) are distinct ints, so the two never collide
   * where each int must identify something different.
   */
  public static final int tag_key_data = 0x7f09050b;

  public static final int tag_key_position = 0x7f09050c;

  public static final int tag_transition_group = 0x7f09050d;

  public static final int tag_unhandled_key_event_manager = 0x7f09050e;

  public static final int tag_unhandled_key_listeners = 0x7f09050f;

  public static final int templet1_image = 0x7f090510;

  public static final int templet1_name = 0x7f090511;

  public static final int templet2_image = 0x7f090512;

  public static final int templet2_name = 0x7f090513;

  public static final int templet3_image = 0x7f090514;

  public static final int templet3_name = 0x7f090515;

  public static final int templet_edit_group = 0x7f090516;

  public static final int templet_image = 0x7f090517;

  public static final int templet_item = 0x7f090518;

  public static final int templet_name = 0x7f090519;

  public static final int text = 0x7f09051a;

  public static final int text2 = 0x7f09051b;

  public static final int textSpacerNoButtons = 0x7f09051c;

  public static final int textSpacerNoTitle = 0x7f09051d;

  public static final int textStart = 0x7f09051e;

  /**
   * textView, textView10, textView2, textView3, textView4 and textView9 take 0x51f through 0x524
   * (1311 to 1316) in string order. So textView10 (1312) falls between textView and textView2, and
   * no fields exist for 5 through 8.
   */
  public static final int textView = 0x7f09051f;

  public static final int textView10 = 0x7f090520;

  public static final int textView2 = 0x7f090521;

  public static final int textView3 = 0x7f090522;

  public static final int textView4 = 0x7f090523;

  public static final int textView9 = 0x7f090524;

  /**
   * Comes after textView9 because capital 'V' (0x56) sorts before '_' (0x5f), and takes 0x525
   * (1317).
   */
  public static final int text_bg_color_bar = 0x7f090525;

  public static final int text_color_bar = 0x7f090526;

  public static final int text_facebook = 0x7f090527;

  public static final int text_have_read = 0x7f090528;

  public static final int text_fenravo = 0x7f090529;

  public static final int text_input = 0x7f09052a;

  public static final int text_input_password_toggle = 0x7f09052b;

  public static final int text_instagram = 0x7f09052c;

  public static final int text_item_root = 0x7f09052d;

  public static final int text_mode_bottom = 0x7f09052e;

  public static final int text_mode_pager = 0x7f09052f;

  public static final int text_view_more = 0x7f090530;

  public static final int text_whatsapp = 0x7f090531;

  public static final int textinput_counter = 0x7f090532;

  public static final int textinput_error = 0x7f090533;

  public static final int textinput_helper_text = 0x7f090534;

  public static final int theme_group = 0x7f090535;

  public static final int theme_switch = 0x7f090536;

  public static final int thumb = 0x7f090537;

  public static final int time = 0x7f090538;

  public static final int time_text = 0x7f090539;

  public static final int title = 0x7f09053a;

  public static final int titleDividerNoCustom = 0x7f09053b;

  public static final int title_icon = 0x7f09053c;

  public static final int title_template = 0x7f09053d;

  /**
   * to_faceFortuneResultFragment and to_faceFortuneScanFragment take 0x53e and 0x53f because 'R'
   * sorts before 'S'. to_select follows at 0x540.
   */
  public static final int to_faceFortuneResultFragment = 0x7f09053e;

  public static final int to_faceFortuneScanFragment = 0x7f09053f;

  public static final int to_select = 0x7f090540;

  public static final int toast_info = 0x7f090541;

  public static final int toolbar = 0x7f090542;

  public static final int toolbar_action = 0x7f090543;

  public static final int toolbar_add_follow = 0x7f090544;

  public static final int toolbar_back = 0x7f090545;

  public static final int toolbar_delete = 0x7f090546;

  public static final int toolbar_event = 0x7f090547;

  public static final int toolbar_feedback = 0x7f090548;

  public static final int toolbar_fenravo_icon = 0x7f090549;

  public static final int toolbar_label_join = 0x7f09054a;

  public static final int toolbar_layout = 0x7f09054b;

  public static final int toolbar_menu = 0x7f09054c;

  public static final int toolbar_menu_share = 0x7f09054d;

  public static final int toolbar_message = 0x7f09054e;

  public static final int toolbar_night_mode = 0x7f09054f;

  public static final int toolbar_paytm = 0x7f090550;

  public static final int toolbar_right = 0x7f090551;

  public static final int toolbar_save = 0x7f090552;

  public static final int toolbar_search = 0x7f090553;

  public static final int toolbar_search_edit = 0x7f090554;

  public static final int toolbar_setting = 0x7f090555;

  public static final int toolbar_share = 0x7f090556;

  public static final int toolbar_text = 0x7f090557;

  public static final int toolbar_title = 0x7f090558;

  public static final int toolbar_user_icon = 0x7f090559;

  public static final int top = 0x7f09055a;

  public static final int topPanel = 0x7f09055b;

  public static final int top_bar = 0x7f09055c;

  public static final int top_text = 0x7f09055d;

  public static final int top_toolbar = 0x7f09055e;

  public static final int topic_count = 0x7f09055f;

  public static final int topic_prefer_error = 0x7f090560;

  public static final int topic_prefer_info = 0x7f090561;

  public static final int topic_prefer_recycler = 0x7f090562;

  public static final int topic_prefer_title = 0x7f090563;

  public static final int total = 0x7f090564;

  public static final int total_coin = 0x7f090565;

  public static final int touch_outside = 0x7f090566;

  public static final int transition_current_scene = 0x7f090567;

  public static final int transition_layout_save = 0x7f090568;

  public static final int transition_position = 0x7f090569;

  public static final int transition_scene_layoutid_cache = 0x7f09056a;

  public static final int transition_transform = 0x7f09056b;

  public static final int tv_brightness = 0x7f09056c;

  public static final int tv_current = 0x7f09056d;

  public static final int tv_custom_content = 0x7f09056e;

  public static final int tv_custom_time = 0x7f09056f;

  public static final int tv_custom_title = 0x7f090570;

  public static final int tv_duration = 0x7f090571;

  public static final int tv_progress = 0x7f090572;

  public static final int tv_progress_bg = 0x7f090573;

  public static final int tv_volume = 0x7f090574;

  public static final int uniform = 0x7f090575;

  public static final int unknown = 0x7f090576;

  public static final int unknown_item = 0x7f090577;

  public static final int unknown_select = 0x7f090578;

  public static final int unlabeled = 0x7f090579;

  public static final int unsubscribe_label_recycler = 0x7f09057a;

  public static final int unsubscribe_label_title = 0x7f09057b;

  public static final int up = 0x7f09057c;

  public static final int up_count = 0x7f09057d;

  public static final int up_effect = 0x7f09057e;

  public static final int up_image = 0x7f09057f;

  public static final int upload_action_group = 0x7f090580;

  public static final int upload_fakebook = 0x7f090581;

  public static final int upload_image = 0x7f090582;

  public static final int upload_video = 0x7f090583;

  public static final int useLogo = 0x7f090584;

  public static final int user_account_arrow = 0x7f090585;

  public static final int user_account_group = 0x7f090586;

  public static final int user_account_text = 0x7f090587;

  /**
   * user_appbarLayout takes 0x588 (1416) and shares no value with the two fenravo appbar fields at
   * 0x213 and 0x214.
   */
  public static final int user_appbarLayout = 0x7f090588;

  public static final int user_autoplay_text = 0x7f090589;

  public static final int user_city = 0x7f09058a;

  public static final int user_collection_content = 0x7f09058b;

  public static final int user_collection_empty = 0x7f09058c;

  public static final int user_collection_root = 0x7f09058d;

  public static final int user_comment_content = 0x7f09058e;

  public static final int user_comment_empty = 0x7f09058f;

  public static final int user_comment_recycleview = 0x7f090590;

  public static final int user_comment_root = 0x7f090591;

  public static final int user_content_group = 0x7f090592;

  public static final int user_content_pager = 0x7f090593;

  public static final int user_content_tabs = 0x7f090594;

  public static final int user_content_tabs_line = 0x7f090595;

  public static final int user_detail_appbar = 0x7f090596;

  public static final int user_detail_pager = 0x7f090597;

  public static final int user_detail_root = 0x7f090598;

  public static final int user_detail_tabs = 0x7f090599;

  public static final int user_detail_toolbar = 0x7f09059a;

  public static final int user_divider1 = 0x7f09059b;

  public static final int user_divider2 = 0x7f09059c;

  public static final int user_edit = 0x7f09059d;

  public static final int user_edit_bottom = 0x7f09059e;

  public static final int user_edit_layout = 0x7f09059f;

  public static final int user_fans = 0x7f0905a0;

  public static final int user_follow = 0x7f0905a1;

  public static final int user_follow_appbar = 0x7f0905a2;

  public static final int user_follow_invite = 0x7f0905a3;

  public static final int user_follow_pager = 0x7f0905a4;

  public static final int user_follow_recycler = 0x7f0905a5;

  public static final int user_follow_root = 0x7f0905a6;

  public static final int user_follow_tabs = 0x7f0905a7;

  public static final int user_follow_text = 0x7f0905a8;

  public static final int user_follow_toolbar = 0x7f0905a9;

  public static final int user_following = 0x7f0905aa;

  public static final int user_gender = 0x7f0905ab;

  public static final int user_gender_arrow = 0x7f0905ac;

  public static final int user_gender_group = 0x7f0905ad;

  public static final int user_gender_text = 0x7f0905ae;

  public static final int user_head_name = 0x7f0905af;

  public static final int user_header = 0x7f0905b0;

  public static final int user_header_group = 0x7f0905b1;

  public static final int user_hearder_more = 0x7f0905b2;

  public static final int user_home_preference = 0x7f0905b3;

  public static final int user_home_root = 0x7f0905b4;

  public static final int user_home_viewPager = 0x7f0905b5;

  public static final int user_icon = 0x7f0905b6;

  public static final int user_icon_arrow = 0x7f0905b7;

  public static final int user_icon_group = 0x7f0905b8;

  public static final int user_icon_text = 0x7f0905b9;

  public static final int user_image = 0x7f0905ba;

  public static final int user_info_container = 0x7f0905bb;

  public static final int user_info_group = 0x7f0905bc;

  public static final int user_liked_empty = 0x7f0905bd;

  public static final int user_liked_root = 0x7f0905be;

  public static final int user_living_reward_close = 0x7f0905bf;

  public static final int user_living_reward_layout = 0x7f0905c0;

  public static final int user_living_reward_recycler = 0x7f0905c1;

  public static final int user_living_reward_title = 0x7f0905c2;

  public static final int user_location_arrow = 0x7f0905c3;

  public static final int user_location_group = 0x7f0905c4;

  public static final int user_location_layout = 0x7f0905c5;

  public static final int user_location_text = 0x7f0905c6;

  public static final int user_login_facebook = 0x7f0905c7;

  public static final int user_login_google = 0x7f0905c8;

  public static final int user_medal_info = 0x7f0905c9;

  public static final int user_name = 0x7f0905ca;

  public static final int user_name_arrow = 0x7f0905cb;

  public static final int user_name_divider = 0x7f0905cc;

  public static final int user_name_group = 0x7f0905cd;

  public static final int user_name_text = 0x7f0905ce;

  public static final int user_notice = 0x7f0905cf;

  public static final int user_point = 0x7f0905d0;

  public static final int user_post = 0x7f0905d1;

  public static final int user_post_content = 0x7f0905d2;

  public static final int user_posts = 0x7f0905d3;

  public static final int user_prefer_arrow = 0x7f0905d4;

  public static final int user_prefer_language = 0x7f0905d5;

  public static final int user_prefer_language_group = 0x7f0905d6;

  public static final int user_prefer_text = 0x7f0905d7;

  public static final int user_preference_layout = 0x7f0905d8;

  public static final int user_recycler = 0x7f0905d9;

  public static final int user_reward_close = 0x7f0905da;

  public static final int user_reward_layout = 0x7f0905db;

  public static final int user_reward_recycler = 0x7f0905dc;

  public static final int user_reward_title = 0x7f0905dd;

  public static final int user_root = 0x7f0905de;

  public static final int user_saved_empty = 0x7f0905df;

  public static final int user_signature = 0x7f0905e0;

  public static final int user_signature_arrow = 0x7f0905e1;

  public static final int user_signature_group = 0x7f0905e2;

  public static final int user_signature_text = 0x7f0905e3;

  public static final int user_toolbar = 0x7f0905e4;

  public static final int user_topics = 0x7f0905e5;

  public static final int user_verified = 0x7f0905e6;

  public static final int user_verify = 0x7f0905e7;

  public static final int user_visitor_empty = 0x7f0905e8;

  public static final int user_visitor_recycleview = 0x7f0905e9;

  public static final int user_visitor_root = 0x7f0905ea;

  public static final int video_ad_container = 0x7f0905eb;

  public static final int video_ad_layout = 0x7f0905ec;

  public static final int video_ad_play = 0x7f0905ed;

  public static final int video_current_time = 0x7f0905ee;

  public static final int video_end_layout = 0x7f0905ef;

  public static final int video_replay = 0x7f0905f0;

  public static final int video_share_fb = 0x7f0905f1;

  public static final int video_share_ins = 0x7f0905f2;

  public static final int video_share_messenger = 0x7f0905f3;

  public static final int video_share_whatsapp = 0x7f0905f4;

  public static final int view_btn = 0x7f0905f5;

  public static final int view_count = 0x7f0905f6;

  public static final int view_image = 0x7f0905f7;

  public static final int view_offset_helper = 0x7f0905f8;

  public static final int view_pager = 0x7f0905f9;

  public static final int view_photo = 0x7f0905fa;

  public static final int view_tag = 0x7f0905fb;

  public static final int viewstub_mulit_photo = 0x7f0905fc;

  public static final int viewstub_video = 0x7f0905fd;

  public static final int viewstub_video_player = 0x7f0905fe;

  /**
   * visible takes 0x5ff (1535), and visitor_arrow takes the next value, 0x600 (1536). The carry
   * into the third hex digit is ordinary counting.
   */
  public static final int visible = 0x7f0905ff;

  public static final int visitor_arrow = 0x7f090600;

  public static final int visitor_close = 0x7f090601;

  public static final int visitor_count = 0x7f090602;

  public static final int visitor_divider = 0x7f090603;

  public static final int visitor_group = 0x7f090604;

  public static final int visitor_icon = 0x7f090605;

  /**
   * visitor_icon_1, _2 and _3 (0x606 to 0x608) come before visitor_icon_group (0x609) because
   * digits sort before letters. visitor_icon itself takes 0x605, one below them.
   */
  public static final int visitor_icon_1 = 0x7f090606;

  public static final int visitor_icon_2 = 0x7f090607;

  public static final int visitor_icon_3 = 0x7f090608;

  public static final int visitor_icon_group = 0x7f090609;

  public static final int visitor_item = 0x7f09060a;

  public static final int visitor_name = 0x7f09060b;

  public static final int visitor_recycler = 0x7f09060c;

  public static final int visitor_root = 0x7f09060d;

  public static final int visitor_sign = 0x7f09060e;

  public static final int visitor_title = 0x7f09060f;

  public static final int visitor_verified = 0x7f090610;

  public static final int visitor_view = 0x7f090611;

  public static final int volume_image_tip = 0x7f090612;

  public static final int volume_progressbar = 0x7f090613;

  public static final int wait_time = 0x7f090614;

  public static final int watermark = 0x7f090615;

  public static final int web_view = 0x7f090616;

  public static final int whatsapp = 0x7f090617;

  public static final int whatsapp_area = 0x7f090618;

  public static final int whatsapp_divider = 0x7f090619;

  public static final int whatsapp_group = 0x7f09061a;

  public static final int whatsapp_image = 0x7f09061b;

  public static final int whatsapp_share = 0x7f09061c;

  public static final int whatsapp_text = 0x7f09061d;

  public static final int wide = 0x7f09061e;

  public static final int withText = 0x7f09061f;

  /**
   * wrap (0x620, 1568) and wrap_content (0x621, 1569) are neighbours by the prefix rule.
   * wrong_count (0x622) follows because 'a' sorts before 'o'.
   */
  public static final int wrap = 0x7f090620;

  public static final int wrap_content = 0x7f090621;

  public static final int wrong_count = 0x7f090622;

  public static final int wrong_image = 0x7f090623;

  /**
   * The last field and the largest value, 0x7f090624 (2131297828), at offset 0x624 = 1572. With
   * 0x7f090000 at offset 0, the file declares 1573 constants in all.
   */
  public static final int youtube_preview = 0x7f090624;

  /**
   * The body is empty and the constructor is private, so only this class could create an instance.
   * Every member above is static, so an instance would hold nothing.
   */
  private R$id() {
  }
}
