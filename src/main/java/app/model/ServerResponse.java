/*
 * Generic envelope for each endpoint reply. Gson fills data as the T named in the caller's
 * response type, and MessageApiImpl treats status 1 as success.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {

    @SerializedName("code")
    private String code;

    @SerializedName("status")
    private Integer status;

    @SerializedName("success")
    private Boolean success;

    @SerializedName("data")
    private T data;

    @SerializedName("message")
    private String message;

    @SerializedName("desc")
    private String desc;

    @SerializedName("trace")
    private String trace;

    public T getData() {
        return data;
    }
    public int getStatus() {
        return status ;
    }

    @Override
    public String toString() {
        // Includes data, so logging a response prints its whole payload through data's own
        // toString.
        return "ServerResponse{" +
                "code='" + code + '\'' +
                ", status=" + status +
                ", success=" + success +
                ", data=" + data +
                ", message='" + message + '\'' +
                ", desc='" + desc + '\'' +
                ", trace='" + trace + '\'' +
                '}';
    }
}
