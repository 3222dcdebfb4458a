package in.fenravo.bean;

/**
 * Ad slot placed in the quiz list; label is the ad placement id.
 */
public class QuizWrapper extends Quiz {
    private final String label;

    public QuizWrapper(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
