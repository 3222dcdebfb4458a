/*
 * Holds a quiz at three nested levels: the quiz, its questions and each question's choices, all
 * read through getters with no setters here. Each getter returns the stored list itself, so a
 * caller gets null when nothing filled it and shares the same list object.
 */
package in.fenravo.bean;

import java.util.List;

/**
 * Answer of Injoy/h5/quiz/detail: one quiz with its questions and their choices.
 */
public class QuizDetail {
    private int id;
    private String name;
    private String description;
    private String quizImage;
    private String shareText;
    private List<QuizQuestion> questions;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getQuizImage() {
        return quizImage;
    }

    public String getShareText() {
        return shareText;
    }

    public List<QuizQuestion> getQuestions() {
        return questions;
    }

    /**
     * Static nested class, so a question exists without a QuizDetail instance; its id is a field
     * of its own, apart from the quiz id.
     */
    public static class QuizQuestion {
        private int id;
        private String description;
        private String questionImage;
        private List<QuizChoice> choices;

        public int getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public String getQuestionImage() {
            return questionImage;
        }

        public List<QuizChoice> getChoices() {
            return choices;
        }

        /**
         * One option of a question, nested inside QuizQuestion and carrying only an id and its
         * detail text.
         */
        public static class QuizChoice {
            private int id;
            private String choiceDetail;

            public int getId() {
                return id;
            }

            public String getChoiceDetail() {
                return choiceDetail;
            }
        }
    }
}
