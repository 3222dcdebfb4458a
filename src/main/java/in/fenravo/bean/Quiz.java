/*
 * Read-only quiz list entry with no setters; QuizWrapper extends it so ad slots can sit in the
 * same list as quizzes.
 */
package in.fenravo.bean;

/**
 * One entry of Injoy/h5/quiz/list.
 */
public class Quiz {
    private int id;
    private String name;
    private String quizImage;
    private int quizNum;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQuizImage() {
        return quizImage;
    }

    public int getQuizNum() {
        return quizNum;
    }
}
