package in.fenravo.social;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;

/** Sign-in and screen-reading steps the tests of this area share. */
final class Accounts {
    private static int count;

    private Accounts() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a new third-party (Facebook, type 1) account with the stub server the way a
     * sign-in result does (SocialLoginManager hands the account to SocialManager.registerUser), so
     * the app is logged in. A fresh account holds the server's registration coins.
     */
    static UserInfo signIn(String name) {
        SocialManager.destroy();
        UserInfo info = new UserInfo();
        info.setAccountType(1);
        info.setThirdAccountId("fb-" + name + "-" + System.nanoTime() + "-" + (++count));
        info.setNickName(name);
        SocialManager.getInstance().registerUser(context(), info);
        for (int i = 0; i < 40 && !SocialManager.getInstance().isLoggedIn(); i++) {
            Harness.run(100);
        }
        assertTrue("the sign-in did not register", SocialManager.getInstance().isLoggedIn());
        return SocialManager.getInstance().getCachedUserInfo();
    }

    /** Sets up data a test needs straight on the stub server: a JSON POST, answering the body. */
    static String post(String path, String json) {
        return send(path, RequestBody.create(MediaType.parse("application/json"), json));
    }

    /** A GET on the stub server, answering the body. */
    static String get(String path) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(Harness.server() + path).build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same with form fields ("a=1&b=2"). */
    static String form(String path, String fields) {
        return send(path, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), fields));
    }

    private static String send(String path, RequestBody body) {
        Request request = new Request.Builder().url(Harness.server() + path).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new image post of the account, published (status 1) or pending review (0); answers its id. */
    static int newPost(int authorId, String title, int status) {
        String body = post("/Fenravo/detail/create", "{\"authorId\":" + authorId + ",\"status\":" + status
                + ",\"fenravoType\":2,\"title\":\"" + title + "\",\"mediaUrl\":\"/files/avatar.png\"}");
        return new com.google.gson.JsonParser().parse(body).getAsJsonObject()
                .getAsJsonObject("data").get("fenravoId").getAsInt();
    }

    /** The texts of every row of a list, each row bound as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> rows(android.support.v7.widget.RecyclerView list) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /** The texts of the visible text views under a view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
