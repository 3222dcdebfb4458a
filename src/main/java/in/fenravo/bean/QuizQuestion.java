/*
 * Models one quiz question parsed from JSON: its text, a score, the id of the answer and a list of
 * choices. Each choice carries its own id, the id of its question, its text, and a selected flag
 * that callers set.
 */
package in.fenravo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuizQuestion {
    @SerializedName("question")
    private String question;

    @SerializedName("score")
    private int score;

    @SerializedName("choices")
    private List<QuizChoice> choices;

    @SerializedName("answerId")
    private int answerId;

    public static class QuizChoice {
        @SerializedName("id")
        private int id;
        @SerializedName("questionId")
        private int questionId;
        @SerializedName("choice")
        private String choice;

        /**
         * Not annotated, so Gson maps it by its field name; it starts false and is the only field
         * in either class that has a setter.
         */
        private boolean selected = false;

        public String getChoice() {
            return choice;
        }

        public int getId() {
            return id;
        }

        public int getQuestionId() {
            return questionId;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public int getAnswerId() {
        return answerId;
    }

    public List<QuizChoice> getChoices() {
        return choices;
    }

    public String getQuestion() {
        return question;
    }

    public int getScore() {
        return score;
    }
}
