/*
 * SQLiteOpenHelper for fenravo.db at schema version 21. onCreate creates five tables: config,
 * jokes, labels, messages and recommends. Any version change in either direction drops all five
 * and reruns onCreate, so every stored row is lost on upgrade or downgrade; no migration carries
 * data across versions.
 */
package in.fenravo.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // onCreate runs only once per database file, so raising 21 is the only way existing
        // installs pick up an edited CREATE statement; the bump then wipes all data through
        // onUpgrade.
        super(context, "fenravo.db", null, 21);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        common.util.log.Logger.trace();
        // config holds four page slots, each a type/title pair from page1 to page4; is_show_ad is
        // stored as TEXT, not INTEGER.
        db.execSQL("CREATE TABLE config(_id INTEGER PRIMARY KEY, config_id INTEGER, page1_type INTEGER, page1_title TEXT, page2_type INTEGER, page2_title TEXT, page3_type INTEGER, page3_title TEXT, page4_type INTEGER, page4_title TEXT, is_show_ad TEXT); ");
        // jokes flattens each item into one row: author fields, counters, two labels, one god
        // comment, and nine numbered sub-media groups of seven columns each (id, type, title, url,
        // preurl, url_new, preurl_new). A tenth sub-media item would need new columns and a
        // version bump.
        db.execSQL("CREATE TABLE jokes(_id INTEGER PRIMARY KEY, fenravo_id INTEGER, tab_id TEXT, fenravo_type INTEGER, author_id TEXT, author_name TEXT, author_icon TEXT, author_icon_new TEXT, title TEXT, summary TEXT, media_url TEXT, media_url_new TEXT, media_prew_url TEXT, media_prew_url_new TEXT, author_icon_format TEXT, image_format TEXT, comment_count INTEGER, share_count INTEGER, create_time INTEGER, publish_time INTEGER, up_count INTEGER, down_count INTEGER, user_action INTEGER, share_url TEXT, width INTEGER, height INTEGER, label_id_1 INTEGER, label_name_1 TEXT, label_id_2 INTEGER, label_name_2 TEXT, param TEXT, status TEXT, is_verified TEXT, is_anonymous INTEGER, play_count INTEGER, user_city_name TEXT, user_country_name TEXT, has_god_comment INTEGER, god_comment_id INTEGER, god_comment_user_id INTEGER, god_comment_user_name TEXT, god_comment_user_image TEXT, god_comment_user_image_format TEXT, god_comment_content TEXT, god_comment_like_count INTEGER, sub_media_count INTEGER, sub_media_id_1 INTEGER, sub_media_type_1 INTEGER, sub_media_title_1 TEXT, sub_media_url_1 TEXT, sub_media_preurl_1 TEXT, sub_media_url_new_1 TEXT, sub_media_preurl_new_1 TEXT, sub_media_id_2 INTEGER, sub_media_type_2 INTEGER, sub_media_title_2 TEXT, sub_media_url_2 TEXT, sub_media_preurl_2 TEXT, sub_media_url_new_2 TEXT, sub_media_preurl_new_2 TEXT, sub_media_id_3 INTEGER, sub_media_type_3 INTEGER, sub_media_title_3 TEXT, sub_media_url_3 TEXT, sub_media_preurl_3 TEXT, sub_media_url_new_3 TEXT, sub_media_preurl_new_3 TEXT, sub_media_id_4 INTEGER, sub_media_type_4 INTEGER, sub_media_title_4 TEXT, sub_media_url_4 TEXT, sub_media_preurl_4 TEXT, sub_media_url_new_4 TEXT, sub_media_preurl_new_4 TEXT, sub_media_id_5 INTEGER, sub_media_type_5 INTEGER, sub_media_title_5 TEXT, sub_media_url_5 TEXT, sub_media_preurl_5 TEXT, sub_media_url_new_5 TEXT, sub_media_preurl_new_5 TEXT, sub_media_id_6 INTEGER, sub_media_type_6 INTEGER, sub_media_title_6 TEXT, sub_media_url_6 TEXT, sub_media_preurl_6 TEXT, sub_media_url_new_6 TEXT, sub_media_preurl_new_6 TEXT, sub_media_id_7 INTEGER, sub_media_type_7 INTEGER, sub_media_title_7 TEXT, sub_media_url_7 TEXT, sub_media_preurl_7 TEXT, sub_media_url_new_7 TEXT, sub_media_preurl_new_7 TEXT, sub_media_id_8 INTEGER, sub_media_type_8 INTEGER, sub_media_title_8 TEXT, sub_media_url_8 TEXT, sub_media_preurl_8 TEXT, sub_media_url_new_8 TEXT, sub_media_preurl_new_8 TEXT, sub_media_id_9 INTEGER, sub_media_type_9 INTEGER, sub_media_title_9 TEXT, sub_media_url_9 TEXT, sub_media_preurl_9 TEXT, sub_media_url_new_9 TEXT, sub_media_preurl_new_9 TEXT); ");
        db.execSQL("CREATE TABLE labels(_id INTEGER PRIMARY KEY, label_id INTEGER, label_name TEXT, label_position INTEGER, label_weight INTEGER, label_image_url TEXT, label_content TEXT, label_count INTEGER, subscription_count INTEGER, create_time INTEGER, update_time INTEGER, status INTEGER, label_new_count INTEGER, is_deleted INTEGER);");
        // messages points at jokes through fenravo_id and stores the sender's nick name and image
        // inline rather than by reference.
        db.execSQL("CREATE TABLE messages(_id INTEGER PRIMARY KEY, message_id INTEGER, message_type INTEGER, reference_id INTEGER, fenravo_id INTEGER, account_id INTEGER, nick_name TEXT, user_image TEXT, user_image_new TEXT, content TEXT, summary TEXT, media_preview_url TEXT, link TEXT, create_time INTEGER);");
        // The recommends table keeps only ids, type, tab and valid_time. Matching rows live in the
        // jokes table by fenravo_id.
        db.execSQL("CREATE TABLE recommends(_id INTEGER PRIMARY KEY, recommend_type INTEGER, fenravo_id INTEGER, tab_id INTEGER, valid_time INTEGER);");
    }

    // 降级时删除所有表后重建
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The override is needed because SQLiteOpenHelper's default onDowngrade throws when the
        // stored version is newer than 21.
        Logger.d("oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // IF EXISTS keeps each drop from failing when a table was never created under the old
        // version.
        db.execSQL("DROP TABLE IF EXISTS config");
        db.execSQL("DROP TABLE IF EXISTS jokes");
        db.execSQL("DROP TABLE IF EXISTS labels");
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS recommends");
        // onCreate uses CREATE TABLE without IF NOT EXISTS, so a table added there must also be
        // dropped here and in onUpgrade, or a rebuild over a database that already has it fails.
        onCreate(db);
    }

    // 升级时删除所有表后重建
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        db.execSQL("DROP TABLE IF EXISTS config");
        db.execSQL("DROP TABLE IF EXISTS jokes");
        db.execSQL("DROP TABLE IF EXISTS labels");
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS recommends");
        // The table list matches onDowngrade; keep both lists in step with onCreate.
        onCreate(db);
    }
}
