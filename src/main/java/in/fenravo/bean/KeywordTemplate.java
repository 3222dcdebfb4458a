/*
 * Links a keyword to a list of template strings; the JSON key "template" fills the templates list.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KeywordTemplate {
    @SerializedName("keyword")
    private String keyword = "";

    @SerializedName("template")
    private List<String> templates;

    public String getKeyword() {
        return keyword;
    }

    public List<String> getTemplates() {
        return templates;
    }

    /**
     * Equality uses the keyword alone, so two entries with the same keyword but different
     * templates count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof KeywordTemplate)) {
            return false;
        }
        return keyword.equals(((KeywordTemplate) obj).getKeyword());
    }
}
