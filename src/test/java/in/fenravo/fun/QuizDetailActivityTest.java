/*
 * Checks the quiz flow end to end against the stub server. Quizzes open from the quiz list or from
 * a quiz.html link, are answered through the shared answer helper, and the result's post button
 * publishes a post. Each test builds activities from the intents the previous screen started,
 * because Robolectric records started activities without launching them. The last test reads the
 * post back from the server and binds it into a FenravoItemLayout row to check its text and its
 * action.
 */
package in.fenravo.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.fenravo.Harness;
import in.fenravo.bean.FenravoItem;
import in.fenravo.create.Ui;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.gp.R;
import in.fenravo.ui.link.LinksActivity;
import in.fenravo.ui.quiz.QuizDetailActivity;
import in.fenravo.ui.quiz.QuizListActivity;
import in.fenravo.widget.FenravoItemLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quizzes: QuizListActivity -> QuizDetailActivity -> pages -> Injoy/h5/quiz/user/choice. */
@RunWith(RobolectricTestRunner.class)
public class QuizDetailActivityTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void freshApp() {
        Ui.freshApp();
    }

    /** The quiz list (QUIZ_LIST, as a feed card sends it) opens the quiz; both answers lead to its result. */
    @Test
    public void quizAnsweredToItsResult() {
        // QUIZ_LIST is an action, not a class. Setting the package limits it to this app's own
        // activities.
        Intent list = new Intent("android.intent.action.QUIZ_LIST").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity quizzes = Robolectric.buildActivity(QuizListActivity.class, list).setup().get();
        // The list loads from the server, so the test waits up to 30 s for the quiz title before
        // tapping it.
        Ui.waitFor(quizzes, "the quiz list", () -> Ui.find(quizzes, "Which snack are you?") != null, 30000);
        Ui.tap(quizzes, "Which snack are you?");
        Intent start = shadowOf(quizzes).getNextStartedActivity();
        assertEquals(QuizDetailActivity.class.getName(), start.getComponent().getClassName());

        Activity quiz = Robolectric.buildActivity(QuizDetailActivity.class, start).setup().get();
        // Night and Spicy lead to the second result.
        assertEquals("Samosa: bold and spicy", answer(quiz, "Night", "Spicy"));
        // the result's picture leaves room for its text and buttons
        for (int id : new int[]{R.id.a0_, R.id.a0d, R.id.a0b, R.id.a0c, R.id.a08}) {
            // The resource entry name is the failure message, so a zero-height view is named in
            // the report.
            assertTrue(quiz.getResources().getResourceEntryName(id), quiz.findViewById(id).getHeight() > 0);
        }
    }

    /**
     * The answers' scores add up on the server and the highest result reached wins: 2 points give
     * the first result, 3 (the second result's minimum) and more the second.
     */
    @Test
    public void resultFollowsTheScoreOfAllAnswers() {
        // Each row holds the first answer, the second answer and the expected result. Two of the
        // three pairs reach Samosa.
        String[][] cases = {{"Morning", "Sweet", "Jalebi: sweet and easy-going"},
                {"Morning", "Spicy", "Samosa: bold and spicy"},
                {"Night", "Sweet", "Samosa: bold and spicy"}};
        for (String[] c : cases) {
            // A fresh link and quiz are used for each case, so answers never carry over between
            // cases.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/quiz.html?quiz_id=1"));
            Activity links = Robolectric.buildActivity(LinksActivity.class, link).setup().get();
            Activity quiz = Robolectric.buildActivity(QuizDetailActivity.class, shadowOf(links).getNextStartedActivity()).setup().get();
            assertEquals(c[0] + "+" + c[1], c[2], answer(quiz, c[0], c[1]));
        }
    }

    /** The result's post button (a post with only the result id as param) makes a post of the account. */
    @Test
    public void resultPostedAppearsAmongTheAccountsPosts() {
        // The returned account id is used later to list this account's posts.
        int me = Harness.signIn("Quiz poster").getAccountId();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/quiz.html?quiz_id=1"));
        Activity links = Robolectric.buildActivity(LinksActivity.class, link).setup().get();
        Activity quiz = Robolectric.buildActivity(QuizDetailActivity.class, shadowOf(links).getNextStartedActivity()).setup().get();
        // Morning and Sweet give the Jalebi result, which the summary below must carry.
        answer(quiz, "Morning", "Sweet");
        quiz.findViewById(R.id.a0c).performClick();
        // The post is sent to the server asynchronously. The wait lets it land before the listing
        // is read.
        Harness.run(1500);
        // Reads the account's posts straight from the stub server, not through the app.
        JsonArray mine = Harness.get("/Fenravo/detail/listbyaccount/" + me + "/1/1/20?loginUserId=0").getAsJsonArray("data");
        assertEquals(1, mine.size());
        assertEquals("13", mine.get(0).getAsJsonObject().get("fenravoType").getAsString());
        JsonObject post = mine.get(0).getAsJsonObject();
        // The summary joins the quiz title and the result text with a '^'.
        assertEquals("Which snack are you?^Jalebi: sweet and easy-going", post.get("summary").getAsString());
        // The param holds only the result id, here 1.
        assertEquals("1", post.get("param").getAsString());
        assertTrue(post.get("mediaPreviewUrl").getAsString().endsWith("/files/picture.png"));
        // its row shows the quiz and the result, and its action opens that quiz
        FenravoItemLayout row = new FenravoItemLayout(quiz);
        // The server's JSON is turned back into a Joke and then a FenravoItem, as a feed row would
        // receive it.
        row.bind(0, FenravoItem.fromEntity(new Gson().fromJson(post, Joke.class)), true, false, 0);
        assertTrue(Harness.texts(row).toString(), Harness.texts(row).toString().contains("My Result: Jalebi: sweet and easy-going"));
        Harness.run(1100);
        row.findViewById(R.id.as).performClick();
        // The row's action starts the quiz with quiz_id 1 as an int extra.
        assertEquals(1, shadowOf(quiz).getNextStartedActivity().getIntExtra("quiz_id", 0));
    }

    /** Starts the quiz, taps one choice per question and returns the result text. */
    private static String answer(Activity quiz, String first, String second) {
        // Waits for the quiz title, then a0e starts the questions.
        Ui.waitFor(quiz, "the quiz", () -> Ui.find(quiz, "Which snack are you?") != null, 30000);
        quiz.findViewById(R.id.a0e).performClick();
        // Each question's choices arrive after the previous tap, so each tap waits for its choice
        // text first.
        Ui.waitFor(quiz, "question 1", () -> Ui.find(quiz, first) != null, 30000);
        Ui.tap(quiz, first);
        Ui.waitFor(quiz, "question 2", () -> Ui.find(quiz, second) != null, 30000);
        Ui.tap(quiz, second);
        Ui.waitFor(quiz, "the result", () -> Ui.find(quiz, "Jalebi: sweet and easy-going") != null
                || Ui.find(quiz, "Samosa: bold and spicy") != null, 30000);
        // This line is reached only after one of the two results shows, so a missing Jalebi means
        // Samosa.
        return Ui.find(quiz, "Jalebi: sweet and easy-going") != null ? "Jalebi: sweet and easy-going" : "Samosa: bold and spicy";
    }
}
