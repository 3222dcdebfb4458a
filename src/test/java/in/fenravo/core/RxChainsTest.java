package in.fenravo.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A job that rests on an Rx zip the app builds: the video player zips a video's hot comments with
 * its reward comments (ShowVideoPresenterImpl) and runs the result as a barrage over the video.
 */
@RunWith(RobolectricTestRunner.class)
public class RxChainsTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void videoRunsItsHotCommentsAsABarrage() {
        int video = json("/Fenravo/detail/create", "application/json", "{\"authorId\":1001,\"fenravoType\":5,"
                + "\"title\":\"Barrage clip " + System.nanoTime() + "\",\"mediaUrl\":\"/files/picture.png\"}")
                .getAsJsonObject("data").get("fenravoId").getAsInt();
        // The server counts a comment with two likes as hot.
        int hot = comment(video, 1002, "What a finish");
        json("/Fenravo/comment/like/" + hot + "/1001", null, null);
        json("/Fenravo/comment/like/" + hot + "/1003", null, null);
        signIn("Watcher");

        // As a link to the video opens it (link/LinksActivity).
        Activity link = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.handleAppLink(link, Uri.parse("app-site.example://video?fenravo_id=" + video));
        Intent open = shadowOf(link).getNextStartedActivity();
        ShowVideoActivity player = Robolectric.buildActivity(ShowVideoActivity.class, open).setup().get();
        List<String> barrage = new ArrayList<>();
        for (int i = 0; i < 80 && !barrage.contains("What a finish"); i++) {
            Harness.run(100);
            barrage.clear();
            View list = player.findViewById(R.id.a5d);
            if (list != null && list.getVisibility() == View.VISIBLE) {
                texts(list, barrage);
            }
        }
        assertTrue(barrage.toString(), barrage.contains("What a finish"));
    }

    private static int comment(int post, int account, String text) {
        return json("/Fenravo/comment/create", "application/x-www-form-urlencoded",
                "accountId=" + account + "&fenravoId=" + post + "&content=" + text.replace(" ", "+"))
                .getAsJsonObject("data").get("commentId").getAsInt();
    }

    /** A POST (or, without a type, a GET) on the stub server. */
    private static JsonObject json(String path, String type, String body) {
        Request.Builder request = new Request.Builder().url(Harness.server() + path);
        if (type != null) {
            request.post(RequestBody.create(MediaType.parse(type), body));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void signIn(String name) {
        SocialManager.destroy();
        UserInfo info = new UserInfo();
        info.setAccountType(1);
        info.setThirdAccountId("fb-" + name + "-" + System.nanoTime());
        info.setNickName(name);
        SocialManager.getInstance().registerUser(RuntimeEnvironment.getApplication(), info);
        for (int i = 0; i < 40 && !SocialManager.getInstance().isLoggedIn(); i++) {
            Harness.run(100);
        }
        assertTrue("the sign-in did not register", SocialManager.getInstance().isLoggedIn());
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
