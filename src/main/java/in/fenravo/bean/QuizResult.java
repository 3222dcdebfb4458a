package in.fenravo.bean;

/**
 * Answer of Injoy/h5/quiz/user/choice: the result the choices led to. id stays 0 when the server
 * sent none.
 */
public class QuizResult {
    private int id;
    private int resultId;
    private String resultImage;
    private String description;

    public int getId() {
        return id;
    }

    public int getResultId() {
        return resultId;
    }

    public String getResultImage() {
        return resultImage;
    }

    public String getDescription() {
        return description;
    }
}
