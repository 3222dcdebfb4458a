package app.api;

import app.model.ConfigItem;
import app.model.MessageInfo;
import app.model.ServerResponse;
import app.model.UserMessage;
import app.model.UserProfile;

import f.c_2;

import java.util.List;

/**
 * Methods typed ServerResponse hand back the whole envelope; the others return only the unwrapped
 * data.
 */
public interface MessageApi {
    c_2<List<ConfigItem>> getConfigList(String api, int keyId);
    c_2<ServerResponse> getUserMessagePage(String api, int keyId, int page, int size);
    c_2<ServerResponse> getUserMessagePageByTime(String api, int keyId, long lastId, int size);

    c_2<UserProfile> getUserInfo(String api, int keyId);

    c_2<List<UserMessage>> getUserMessageList(String api, int keyId, int page, int size);
    c_2<List<MessageInfo>> getMessageInfoList(String api, int keyId);
}
