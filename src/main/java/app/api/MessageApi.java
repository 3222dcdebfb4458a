package app.api;

import app.model.ConfigItem;
import app.model.MessageInfo;
import app.model.ServerResponse;
import app.model.UserMessage;
import app.model.UserProfile;

import rx.Observable;

import java.util.List;

/**
 * Methods typed ServerResponse hand back the whole envelope; the others return only the unwrapped
 * data.
 */
public interface MessageApi {
    Observable<List<ConfigItem>> getConfigList(String api, int keyId);
    Observable<ServerResponse> getUserMessagePage(String api, int keyId, int page, int size);
    Observable<ServerResponse> getUserMessagePageByTime(String api, int keyId, long lastId, int size);

    Observable<UserProfile> getUserInfo(String api, int keyId);

    Observable<List<UserMessage>> getUserMessageList(String api, int keyId, int page, int size);
    Observable<List<MessageInfo>> getMessageInfoList(String api, int keyId);
}
