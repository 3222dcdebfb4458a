/*
 * Static helpers pairing a QuizView with a quiz list, result or detail; none of them reads or
 * changes its arguments.
 */
package in.fenravo.ui.quiz;

import in.fenravo.bean.QuizDetail;
import in.fenravo.bean.QuizResult;

import java.util.List;

public final class QuizViewUtils {

    public static void bindQuizList(QuizView view, List quizList){

    }

    public static void bindQuizResult(QuizView view, QuizResult quizResult){

    }

    public static void bindQuizDetail(QuizView view, QuizDetail quizDetail){

    }
}
