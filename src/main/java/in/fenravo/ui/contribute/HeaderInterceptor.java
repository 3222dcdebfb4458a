package in.fenravo.ui.contribute;

import java.io.IOException;

import in.fenravo.utils.CommonUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * For the upload client: adds the app's User-Agent, as the other API calls send it, and wraps a
 * request body in a ProgressRequestBody so the listener hears how many bytes went out.
 */
public class HeaderInterceptor implements Interceptor {

    private ProgressRequestBody.ProgressListener listener;

    public HeaderInterceptor(ProgressRequestBody.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder()
                .addHeader("User-Agent", CommonUtils.getUserAgent());
        if (request.body() != null) {
            builder.method(request.method(), new ProgressRequestBody(request.body(), listener));
        }
        return chain.proceed(builder.build());
    }
}
