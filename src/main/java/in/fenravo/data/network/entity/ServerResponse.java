/*
 * Generic wrapper for server replies. Gson fills code, status, success, message, desc and trace,
 * and places the payload from the data key into T. T is resolved from the parameterized type the
 * caller asks Gson to parse, such as ServerResponse<Account>. Only data, message, status and
 * success have getters; toString prints every field.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {
    @SerializedName("code")
    private String code;
    @SerializedName("status")
    private Integer status;
    @SerializedName("success")
    private Boolean success;
    /**
     * Gson knows T only when given the full parameterized type, for example through a TypeToken;
     * parsed with the raw class, data becomes a generic map structure.
     */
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

    public String getMessage() {
        return message;
    }

    /**
     * Unboxes status into an int, while getSuccess keeps the Boolean boxed and can return null.
     */
    public int getStatus() {
        return status;
    }

    public Boolean getSuccess() {
        return success;
    }

    @Override
    public String toString() {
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
