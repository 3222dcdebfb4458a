/*
 * Turns a Joke into a row of the jokes table for StorIO puts. Inserts target the table, and
 * updates target the row with the same fenravo_id and tab_id. The content values flatten the
 * object into scalar fields, up to two labels, the god comment columns and up to nine numbered sub
 * media slots. Slots and comment columns with no data are written as 0 or "", so an update
 * overwrites what the row held before. JokeCursorMapper reads the same column names back.
 */
package in.fenravo.core.db.joke;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import in.fenravo.data.network.entity.GodComment;
import in.fenravo.data.network.entity.Labels;
import in.fenravo.data.network.entity.Joke;

import java.util.List;

public class JokeContentValuesMapper extends DefaultPutResolver<Joke> {
    @Override
    protected InsertQuery mapToInsertQuery(Joke item) {
        // DefaultPutResolver checks for an existing row with the update query's where clause and
        // uses this insert query only when none matches.
        return InsertQuery.builder().table("jokes").build();
    }

    @Override
    protected UpdateQuery mapToUpdateQuery(Joke item) {
        // A row is keyed by the fenravo_id and tab_id pair, so one joke can hold a separate row in
        // each tab. The arguments follow placeholder order.
        UpdateQuery.CompleteBuilder whereClause = UpdateQuery.builder().table("jokes");
        whereClause.where("fenravo_id = ? AND tab_id = ? ");
        whereClause.whereArgs(item.getFenravoId(), item.getTabId());
        return whereClause.build();
    }

    @Override
    protected ContentValues mapToContentValues(Joke item) {

        ContentValues values = new ContentValues();

        // Column names here must stay in step with JokeCursorMapper, which reads each one back by
        // name.
        values.put("fenravo_id", item.getFenravoId());
        values.put("tab_id", item.getTabId());
        values.put("fenravo_type", item.getFenravoType());
        values.put("author_id", item.getAuthorId());
        values.put("author_name", item.getAuthorName());
        values.put("author_icon", item.getAuthorIcon());
        values.put("author_icon_new", item.getAuthorIconNew());
        values.put("title", item.getTitle());
        values.put("summary", item.getSummary());
        values.put("media_url", item.getMediaUrl());
        values.put("media_url_new", item.getMediaUrlNew());
        values.put("media_prew_url", item.getMediaPreviewUrl());
        values.put("media_prew_url_new", item.getMediaPreviewUrlNew());
        values.put("author_icon_format", item.getAuthorIconFormat());
        values.put("image_format", item.getImageFormat());
        values.put("param", item.getParam());
        values.put("comment_count", item.getCommentCount());
        values.put("share_count", item.getShareCount());
        values.put("up_count", item.getUpCount());
        values.put("down_count", item.getDownCount());
        values.put("user_action", item.getUserAction());
        values.put("share_url", item.getShareUrl());
        values.put("width", item.getWidth());
        values.put("height", item.getHeight());
        values.put("create_time", item.getCreateTime());
        values.put("publish_time", item.getPublishTime());
        values.put("status", item.getStatus());
        values.put("is_verified", item.getIsVerified());
        values.put("is_anonymous", item.getIsAnonymous());
        values.put("play_count", item.getPlayCount());
        values.put("user_city_name", item.getUserCityName());
        values.put("user_country_name", item.getUserCountryName());
        // The god_comment_like_count column is filled from reasonDetail; both branches below put
        // the same value again, and ContentValues keeps the last put.
        values.put("god_comment_like_count", item.getReasonDetail());

        List<Labels> labels = item.getLabels();
        // With a null or empty list no label column is written; with three or more labels only the
        // first two are stored.
        if (labels != null) {
            int labelCount = item.getLabels().size();
            if (labelCount == 1) {
                values.put("label_id_1", item.getLabels().get(0).getLabelId());
                values.put("label_name_1", item.getLabels().get(0).getLabelName());
            } else if (labelCount >= 2) {
                values.put("label_id_1", item.getLabels().get(0).getLabelId());
                values.put("label_name_1", item.getLabels().get(0).getLabelName());
                values.put("label_id_2", item.getLabels().get(1).getLabelId());
                values.put("label_name_2", item.getLabels().get(1).getLabelName());
            }
        }


        GodComment godComment = item.getGodComment();
        // A god comment is stored only when its id is above 0. A null comment or an id of 0 writes
        // id 0 and empty strings, which JokeCursorMapper reads back into a GodComment with id 0.
        if (godComment != null && godComment.getCommentId() > 0) {
            values.put("has_god_comment", 0);
            values.put("god_comment_id", godComment.getCommentId());
            values.put("god_comment_user_id", godComment.getAccountId());
            values.put("god_comment_user_name", godComment.getNickName());
            values.put("god_comment_user_image", godComment.getUserImageUrl());
            values.put("god_comment_user_image_format", godComment.getUserImageFormat());
            values.put("god_comment_content", godComment.getContent());
            values.put("god_comment_like_count", item.getReasonDetail());
        } else {
            values.put("has_god_comment", 0);
            values.put("god_comment_id", 0);
            values.put("god_comment_user_id", 0);
            values.put("god_comment_user_name", "");
            values.put("god_comment_user_image", "");
            values.put("god_comment_user_image_format", "");
            values.put("god_comment_content", "");
            values.put("god_comment_like_count", item.getReasonDetail());
        }
        // At most 9 sub media are stored: with 12 resources count becomes 9 and slots 1 to 9 are
        // filled, while with 3 resources only slots 1 to 3 are filled.
        int count = 9;
        if (item.getFenravoResources() != null && item.getFenravoResources().size() > 0) {
            count = Math.min(item.getFenravoResources().size(), count);
            // sub_media_count tells JokeCursorMapper how many slots to read.
            values.put("sub_media_count", count);

            try {
                for (int i = 0; i < count; i++) {

                    // Element i goes to the columns ending in i + 1, so the first resource fills
                    // the _1 columns.
                    values.put("sub_media_id_" + String.valueOf(i + 1), item.getFenravoResources().get
                            (i).getMediaId());
                    values.put("sub_media_type_" + String.valueOf(i + 1), item.getFenravoResources()
                            .get(i).getSubType());
                    values.put("sub_media_title_" + String.valueOf(i + 1), item
                            .getFenravoResources().get(i).getSubTitle());
                    values.put("sub_media_url_" + String.valueOf(i + 1), item.getFenravoResources()
                            .get(i).getMediaUrl());
                    values.put("sub_media_preurl_" + String.valueOf(i + 1), item.getFenravoResources
                            ().get(i).getMediaPreviewUrl());
                    values.put("sub_media_url_new_" + String.valueOf(i + 1), item
                            .getFenravoResources().get(i).getUrl());
                    values.put("sub_media_preurl_new_" + String.valueOf(i + 1), item
                            .getFenravoResources().get(i).getPreviewUrl());
                }
            } catch (Exception e) {

            }
        } else {
            // Setting count to 0 makes the clearing loop below reset all nine slots.
            count = 0;
            values.put("sub_media_count", 0);
        }

        // Unused sub media slots up to 9 are cleared.
        for (int i = count; i < 9; i++) {
            // Numeric columns get 0 and text columns an empty string; with 3 stored resources,
            // slots 4 to 9 are reset here.
            values.put("sub_media_id_" + String.valueOf(i + 1), 0);
            values.put("sub_media_type_" + String.valueOf(i + 1), 0);
            values.put("sub_media_title_" + String.valueOf(i + 1), "");
            values.put("sub_media_url_" + String.valueOf(i + 1), "");
            values.put("sub_media_preurl_" + String.valueOf(i + 1), "");
            values.put("sub_media_url_new_" + String.valueOf(i + 1), "");
            values.put("sub_media_preurl_new_" + String.valueOf(i + 1), "");
        }

        return values;
    }
}
