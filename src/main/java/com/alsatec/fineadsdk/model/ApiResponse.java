/*
 * Generic reply envelope read by Gson. The payload of type T sits in data, with status, code,
 * success, message, desc and trace around it.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {
    @SerializedName("status")
    private Integer status;
    @SerializedName("code")
    private String code;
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

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * status is a boxed Integer, so unboxing throws NullPointerException when the reply had no
     * status and setStatus was never called.
     */
    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ServerResponse{"
                + "code='" + code + '\''
                + ", status=" + status
                + ", success=" + success
                + ", data=" + data
                + ", message='" + message + '\''
                + ", desc='" + desc + '\''
                + ", trace='" + trace + '\''
                + '}';
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
