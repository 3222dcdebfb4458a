// Stand-in for com.xiaomi.mipush.sdk.MiPushMessage (a message from the Xiaomi push service); the SDK is not served and the service is not rebuilt.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
