/*
 * Wraps a JSON response whose "data" array is parsed into a list of items, each carrying only a
 * string id.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemListResponse {
    @SerializedName("data")
    private List<ListItem> data;

    public List<ListItem> getData() {
        return data;
    }

    public class ListItem {
        @SerializedName("id")
        private String id;

        public String getId() {
            return id;
        }
    }
}
