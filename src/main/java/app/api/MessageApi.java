/*
 * Declares the asynchronous calls for the push and message endpoints. Each takes an endpoint
 * string and an account id and returns an rx Observable of a parsed list, a profile or a raw
 * ServerResponse.
 */
package app.api;

import app.model.ConfigItem;
import app.model.MessageInfo;
import app.model.ServerResponse;
import app.model.UserMessage;
import app.model.UserProfile;

import rx.Observable;

import java.util.List;

public interface MessageApi {
    Observable<List<ConfigItem>> getConfigList(String api, int accountId);
    Observable<ServerResponse> postUserAction(String api, int accountId, int fenravoId, int actionType);
    Observable<ServerResponse> postPushAction(String api, int accountId, long msgId, int actionType);

    Observable<UserProfile> getUserInfo(String api, int accountId);

    Observable<List<UserMessage>> getUserMessageList(String api, int accountId, int id, int type);
    Observable<List<MessageInfo>> getMessageInfoList(String api, int accountId);
}
