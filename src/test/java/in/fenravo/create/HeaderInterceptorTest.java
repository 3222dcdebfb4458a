package in.fenravo.create;

import org.junit.BeforeClass;
import in.fenravo.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.fenravo.ui.contribute.HeaderInterceptor;
import in.fenravo.ui.contribute.UploadApi;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Upload progress: the upload clients of ContributeFragment and TemplateShowActivity put
 * a HeaderInterceptor in front of UploadApi, which wraps the body in a ProgressRequestBody.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderInterceptorTest {
    /** The app reads the server's address once per sandbox: every test class points it at the stub server first. */
    @BeforeClass
    public static void server() {
        Harness.server();
    }

    /** Every chunk reports the bytes sent so far against the whole body; the app's User-Agent goes along. */
    @Test
    public void uploadReportsItsProgressToTheEnd() throws Exception {
        MockWebServer files = new MockWebServer();
        files.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"status\":1,\"data\":{\"url\":\"/files/a.png\",\"width\":1,\"height\":1}}"));
        files.start();
        List<long[]> calls = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor((sent, total) -> calls.add(new long[]{sent, total}))).build();
        UploadApi api = new Retrofit.Builder().baseUrl(files.url("/filesystem/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).client(client).build()
                .create(UploadApi.class);
        byte[] picture = new byte[300 * 1024];
        new Random(7).nextBytes(picture);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "a.png",
                RequestBody.create(MediaType.parse("image/*"), picture));

        assertEquals("/files/a.png", api.upload(1, 2, part).toBlocking().first().getData().getUrl());

        RecordedRequest sent = files.takeRequest();
        files.shutdown();
        assertEquals(CommonUtils.getUserAgent(), sent.getHeader("User-Agent"));
        long body = sent.getBodySize();
        assertTrue("reported in chunks: " + calls.size(), calls.size() > 1);
        long last = 0;
        for (long[] call : calls) {
            assertTrue(call[0] > last);
            assertEquals(body, call[1]);
            last = call[0];
        }
        assertEquals(body, last);
    }
}
