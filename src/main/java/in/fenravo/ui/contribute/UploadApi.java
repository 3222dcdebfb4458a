/*
 * Declares the Retrofit endpoint that uploads contribution media. A Retrofit instance builds its
 * implementation, and the request runs when the returned Observable is subscribed.
 */
package in.fenravo.ui.contribute;

import rx.Observable;

import in.fenravo.data.network.entity.ServerResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadApi {

    // 上传媒体文件: oss/upload, 参数 area, fenravoType 及媒体文件
    @Headers("Accept: application/json")
    @Multipart
    @POST("oss/upload")
    Observable<ServerResponse<UploadFileInfo>> upload(@Part("area") int area,
                                               @Part("fenravoType") Integer category,
                                               @Part MultipartBody.Part multipartFile);
}
