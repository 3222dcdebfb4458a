/*
 * Routes Glide's URL loading through an OkHttp client. The client's network interceptor wraps each
 * response body in a ProgressResponseBody and forwards the byte counts it reports to a Handler as
 * messages. getInstance keeps one lazily created instance bound to the application context.
 * register builds the listener, then the client, and then replaces the GlideUrl loader; only
 * downloads that start after that replacement are tracked.
 */
package in.fenravo.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 进度监听类
 *
 */
public class ProgressManager {
    private Context context;

    private static ProgressManager instance;

    private ProgressManager(Context context) {
        // Keeping the application context means the singleton holds no reference to an Activity.
        this.context = context.getApplicationContext();
    }

    public static ProgressManager getInstance(Context context){
        // Later calls return the first instance and ignore their context argument.
        if(instance == null){
            instance = new ProgressManager(context);
        }
        return instance;
    }

    public void register(final Handler handler) {
        final ProgressListener listener = new ProgressListener() {
            // 只转发第一次记录到的contentLength对应的进度
            private long firstContentLength = 0;
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                com.orhanobut.logger.Logger.d("update === bytesRead:" + bytesRead + " contentLength:" + contentLength + " done:" + done);
                if (handler != null) {
                    com.orhanobut.logger.Logger.d("update === bytesRead:" + bytesRead + " contentLength:" + contentLength + " done:" + done);
                    // The first report fixes the expected length. Reports with any other length,
                    // such as those from another download through the same client, are dropped.
                    if (firstContentLength == 0) {
                        firstContentLength = contentLength;
                    }

                    if (firstContentLength != contentLength) {
                        return;
                    }
                    Message msg = handler.obtainMessage();
                    // what 1 marks a progress update. arg1 and arg2 are ints, so counts above
                    // Integer.MAX_VALUE do not survive the cast.
                    msg.what = 1;
                    msg.arg1 = (int) bytesRead;
                    msg.arg2 = (int) contentLength;
                    handler.sendMessage(msg);
                }
            }
        };

        // 创建okhttp的拦截器,目的是为了获取加载进度
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        // 包装响应体并返回
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), listener))
                                .build();
                    }
                }).build();
        // 设置Glide使用okhttp替换底层
        com.bumptech.glide.Glide.get(this.context).getRegistry()
                .replace(GlideUrl.class, InputStream.class,
                        new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(client));
    }

}
