/*
 * Gson model of a content feed response carrying a status, an expiry in seconds, a list of review
 * tips and a list of Joke items. Every field is boxed or a list, so it stays null when its key is
 * absent.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FenravoContentResponse {
    @SerializedName("status")
    private Integer status;
    @SerializedName("expireInSeconds")
    private Long expireInSeconds;
    @SerializedName("reviewTipList")
    private List<ReviewTip> reviewTipList;
    @SerializedName("fenravoContentList")
    private List<Joke> fenravoContentList;

    public Long getExpireInSeconds() {
        return expireInSeconds;
    }

    public List<Joke> getFenravoContentList() {
        return fenravoContentList;
    }

    public List<ReviewTip> getReviewTipList() {
        return reviewTipList;
    }

    public Integer getStatus() {
        return status;
    }
    //reviews tip list
    public class ReviewTip{
        /**
         * Each tip holds a single text string taken from the content key.
         */
        @SerializedName("content")
        private String content;

        public String getContent() {
            return content;
        }
    }
}
