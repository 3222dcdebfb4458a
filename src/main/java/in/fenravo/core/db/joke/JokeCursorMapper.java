/*
 * Rebuilds a Joke from one row of the jokes table, reading the columns JokeContentValuesMapper
 * writes. Scalar columns are read by name into the matching setters. parseLabels then turns the
 * two label slots into a list, a GodComment is filled from its columns and attached on every row,
 * and the numbered sub media slots are read up to sub_media_count. A column name the cursor lacks
 * makes getColumnIndex return -1 and the read throw; outside the sub media block that exception
 * leaves mapFromCursor.
 */
package in.fenravo.core.db.joke;

import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

import in.fenravo.data.network.entity.GodComment;
import in.fenravo.data.network.entity.JMedia;
import in.fenravo.data.network.entity.Labels;
import in.fenravo.data.network.entity.Joke;

import java.util.ArrayList;
import java.util.List;

public class JokeCursorMapper extends DefaultGetResolver<Joke> {
    @Override
    public Joke mapFromCursor(Cursor cursor) {

        // The cursor already sits on the row to map; nothing here moves it.
        Joke item = new Joke();
        item.setFenravoId(cursor.getInt(cursor.getColumnIndex("fenravo_id")));
        item.setTabId(cursor.getString(cursor.getColumnIndex("tab_id")));
        item.setFenravoType(cursor.getString(cursor.getColumnIndex("fenravo_type")));
        item.setAuthorId(cursor.getString(cursor.getColumnIndex("author_id")));
        item.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
        item.setAuthorIcon(cursor.getString(cursor.getColumnIndex("author_icon")));
        item.setAuthorIconNew(cursor.getString(cursor.getColumnIndex("author_icon_new")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        item.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
        item.setMediaUrl(cursor.getString(cursor.getColumnIndex("media_url")));
        item.setMediaUrlNew(cursor.getString(cursor.getColumnIndex("media_url_new")));
        item.setMediaPreviewUrl(cursor.getString(cursor.getColumnIndex("media_prew_url")));
        item.setMediaPreviewUrlNew(cursor.getString(cursor.getColumnIndex("media_prew_url_new")));
        item.setAuthorIconFormat(cursor.getString(cursor.getColumnIndex("author_icon_format")));
        item.setImageFormat(cursor.getString(cursor.getColumnIndex("image_format")));
        item.setParam(cursor.getString(cursor.getColumnIndex("param")));
        // Column reads follow the Joke setter types: comment, up and down counts, width and height
        // come back as strings, share and play counts as ints, and times as longs.
        item.setCommentCount(cursor.getString(cursor.getColumnIndex("comment_count")));
        item.setShareCount(cursor.getInt(cursor.getColumnIndex("share_count")));
        item.setUpCount(cursor.getString(cursor.getColumnIndex("up_count")));
        item.setDownCount(cursor.getString(cursor.getColumnIndex("down_count")));
        item.setUserAction(cursor.getString(cursor.getColumnIndex("user_action")));
        item.setShareUrl(cursor.getString(cursor.getColumnIndex("share_url")));
        item.setWidth(cursor.getString(cursor.getColumnIndex("width")));
        item.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        item.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        item.setPublishTime(cursor.getLong(cursor.getColumnIndex("publish_time")));
        item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        item.setIsVerified(cursor.getInt(cursor.getColumnIndex("is_verified")));
        item.setIsAnonymous(cursor.getInt(cursor.getColumnIndex("is_anonymous")));
        item.setPlayCount(cursor.getInt(cursor.getColumnIndex("play_count")));
        item.setUserCityName(cursor.getString(cursor.getColumnIndex("user_city_name")));
        item.setUserCountryName(cursor.getString(cursor.getColumnIndex("user_country_name")));
        // reasonDetail comes from god_comment_like_count, the column the writer fills from it.
        item.setReasonDetail(cursor.getInt(cursor.getColumnIndex("god_comment_like_count")));

        List<Labels> labels = parseLabels(cursor, item);
        // parseLabels returns null when neither slot holds a label, and the labels are then left
        // as the new Joke had them.
        if (labels != null) {
            item.setLabels(labels);
        }

        // A GodComment is attached even when the row holds none; rows written without one give
        // commentId 0 and empty strings.
        GodComment godComment = new GodComment();
        godComment.setCommentId(cursor.getInt(cursor.getColumnIndex("god_comment_id")));
        godComment.setAccountId(cursor.getInt(cursor.getColumnIndex("god_comment_user_id")));
        godComment.setNickName(cursor.getString(cursor.getColumnIndex("god_comment_user_name")));
        godComment.setUserImage(cursor.getString(cursor.getColumnIndex("god_comment_user_image")));
        godComment.setUserImageFormat(cursor.getString(cursor.getColumnIndex(
                "god_comment_user_image_format")));
        godComment.setContent(cursor.getString(cursor.getColumnIndex("god_comment_content")));
        item.setGodComment(godComment);

        // Slots are read 1-based: sub_media_count 3 reads sub_media_*_1 to _3, and the writer
        // stores at most 9. If any read throws, fenravoResources is left unset and the row is still
        // returned.
        int submediaCount = cursor.getInt(cursor.getColumnIndex("sub_media_count"));
        // A count of 0 or less leaves fenravoResources unset, as it is for rows stored with no sub
        // media.
        if (submediaCount > 0) {
            try {
                List<JMedia> jMedias = new ArrayList<>();
                for (int i = 0; i < submediaCount; i++) {
                    JMedia media = new JMedia();
                    media.setMediaId(cursor.getInt(cursor.getColumnIndex("sub_media_id_" + String
                            .valueOf(i + 1))));
                    media.setSubType(cursor.getInt(cursor.getColumnIndex("sub_media_type_" + String
                            .valueOf(i + 1))));
                    media.setSubTitle(cursor.getString(cursor.getColumnIndex("sub_media_title_" + String
                            .valueOf(i + 1))));
                    media.setMediaUrl(cursor.getString(cursor.getColumnIndex("sub_media_url_" + String
                            .valueOf(i + 1))));
                    media.setMediaPreviewUrl(cursor.getString(cursor.getColumnIndex(
                            "sub_media_preurl_" + String.valueOf(i + 1))));
                    media.setMediaUrlNew(cursor.getString(cursor.getColumnIndex(
                            "sub_media_url_new_" + String.valueOf(i + 1))));
                    media.setMediaPreviewUrlNew(cursor.getString(cursor.getColumnIndex(
                            "sub_media_preurl_new_" + String.valueOf(i + 1))));
                    jMedias.add(media);
                }
                item.setFenravoResources(jMedias);
            } catch (Exception e) {
                common.util.log.Logger.error(e);
            }
        }
        return item;
    }

    /**
     * Each label slot counts only when its id is above 0 and its name is not null. Example:
     * label_id_1 of 5 with a name and label_id_2 of 0 give a one-element list, while two empty
     * slots give null rather than an empty list.
     */
    private List<Labels> parseLabels(Cursor cursor, Joke item) {
        List<Labels> labels = new ArrayList<>();
        int labelIdOne = cursor.getInt(cursor.getColumnIndex("label_id_1"));
        String labelNameOne = cursor.getString(cursor.getColumnIndex("label_name_1"));
        int labelIdTwo = cursor.getInt(cursor.getColumnIndex("label_id_2"));
        String labelNameTwo = cursor.getString(cursor.getColumnIndex("label_name_2"));

        Labels label1 = new Labels();
        if (labelIdOne > 0 && labelNameOne != null) {
            label1.setLabelId(labelIdOne);
            label1.setLabelName(labelNameOne);
            labels.add(label1);
        }

        Labels label2 = new Labels();
        if (labelIdTwo > 0 && labelNameTwo != null) {
            // The columns are read again here; they give the same values as labelIdTwo and
            // labelNameTwo.
            label2.setLabelId(cursor.getInt(cursor.getColumnIndex("label_id_2")));
            label2.setLabelName(cursor.getString(cursor.getColumnIndex("label_name_2")));
            labels.add(label2);
        }

        // True exactly when at least one label was added, so an empty list is never returned.
        if ((labelIdOne > 0 && labelNameOne != null)
                || (labelIdTwo > 0 && labelNameTwo != null)) {
            return labels;
        }

        return null;

    }

}
