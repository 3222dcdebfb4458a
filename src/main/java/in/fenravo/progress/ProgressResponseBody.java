/*
 * Wraps an OkHttp response body so that every read from its source reports three values to a
 * ProgressListener: the running byte total, the declared content length and whether the end was
 * reached. The length and media type come straight from the wrapped body.
 */
package in.fenravo.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 主要对自定义ResponseBody的修改
 * 1.在source方法中，调用ForwardingSource覆写read方法
 * 2. 在read方法中进行对加载进行监听，并调用传入的接口自定义的回调监听
 *
 */
class ProgressResponseBody extends ResponseBody {
    // 实际的待包装响应体
    private final ResponseBody responseBody;
    // 进度回调接口
    private final ProgressListener progressListener;
    // 包装完成的BufferedSource
    private BufferedSource bufferedSource;

    /**
     * 构造函数，赋值
     * @param responseBody 待包装的响应体
     * @param progressListener 回调接口
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    /** 重写调用实际的响应体的contentLength
     */
    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    /** 重写调用实际的响应体的MediaType
     */
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    /** 重写调用实际的响应体的source
     */
    @Override
    public BufferedSource source() {
        // Built once and cached, so every caller of source shares one counting stream.
        if (bufferedSource == null) {
            // 包装完成的BufferedSource
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * 包装ForwardingSource修改方法实现监听
     *
     * @param source source
     * @return Source
     */
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // 当前读取字节数
            long totalBytesRead = 0L;

            // 重写调用实际的响应体的read方法
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream returns -1, which adds nothing and sets done. Reads of 8192 and
                // 1808 bytes followed by -1 report 8192, then 10000, then 10000 with done true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // contentLength is -1 when the response declares no length.
                progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
