/*
 * Records which choice a user picked for which question, serialized under the short keys qId and
 * cId.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class UserChoice {
    @SerializedName("qId")
    private int questionId;

    @SerializedName("cId")
    private int choiceId;

    public void setChoiceId(int choiceId) {
        this.choiceId = choiceId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    /**
     * Two records are equal only when the classes match and both ids match; hashCode hashes the
     * same two ids, so a HashSet keeps one entry per question and choice pair.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserChoice that = (UserChoice) o;
        return Objects.equals(questionId, that.questionId)
                && Objects.equals(choiceId, that.choiceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(questionId, choiceId);
    }

    @Override
    public String toString() {
        return "UserChoice{" +
                "questionId=" + questionId +
                ", choiceId=" + choiceId +
                '}';
    }
}
