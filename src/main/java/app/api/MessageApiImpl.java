/*
 * Adapts PushApi to MessageApi by mapping each response Observable. Read methods keep the data
 * only when status is 1, while the two post methods pass the raw ServerResponse through unchanged.
 * On any other status, the config and message-info lists become an empty ArrayList, but user
 * messages and the profile become null, so subscribers to those two must handle a null emission.
 * Errors raised by the client are not caught here and reach subscribers as onError.
 */
package app.api;

import app.model.ConfigItem;
import app.model.ConfigListResponse;
import app.model.MessageInfo;
import app.model.ServerResponse;
import app.model.UserMessage;
import app.model.UserProfile;
import app.push.net.PushApi;

import common.util.log.Logger;

import rx.Observable;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

public class MessageApiImpl implements MessageApi {

    private final PushApi client;

    public MessageApiImpl(PushApi client) {
        this.client = client;
    }

    /**
     * Status 1 is the only success value. Any other status yields a new empty list, so a failed
     * fetch and an empty config look the same to the subscriber.
     */
    private List<ConfigItem> parseConfigList(ServerResponse<ConfigListResponse> serverResponse) {
        if(serverResponse.getStatus() == 1) {
            return serverResponse.getData().getConfigList();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public Observable<List<ConfigItem>> getConfigList(String api, int accountId) {
        return client.fetchPushConfig(api, accountId).map(serverResponse -> parseConfigList(serverResponse));
    }

    @Override
    public Observable<ServerResponse> postPushAction(String api, int accountId, long msgId, int actionType) {
        return client.postPushAction(api, accountId, msgId, actionType);
    }

    @Override
    public Observable<List<MessageInfo>> getMessageInfoList(String api, int accountId) {
        return client.fetchPushDetails(api, accountId).map(serverResponse -> parseMessageInfoList(serverResponse));
    }

    /**
     * Logs the whole envelope before checking status, including the data list printed through each
     * MessageInfo.toString.
     */
    private List<MessageInfo> parseMessageInfoList(ServerResponse<List<MessageInfo>> serverResponse) {
        Logger.log("getMessageInfoList, serverResponse:" + serverResponse);
        if(serverResponse.getStatus() == 1) {
            return serverResponse.getData();
        } else {
            return new ArrayList<>();
        }
    }


    @Override
    public Observable<ServerResponse> postUserAction(String api, int accountId, int fenravoId, int actionType) {
        // Like postPushAction, this does no status check.
        return client.postUserAction(api, accountId, fenravoId, actionType);
    }

    @Override
    public Observable<List<UserMessage>> getUserMessageList(String api, int accountId, int id, int type) {

        return client.fetchMessageList(api, accountId, id, type)
                .map(serverResponse -> {
                    if(serverResponse.getStatus() == 1) {
                        return serverResponse.getData();
                    } else {
                        return null;
                    }
                });
    }

    @Override
    public Observable<UserProfile> getUserInfo(String api, int accountId) {
        // The client response's data is typed as UserProfile and is emitted as is when status is
        // 1. The anonymous Func1 behaves the same as the lambda in getUserMessageList.
        return client.fetchFollowCount(api, accountId)
                .map(new Func1<ServerResponse<UserProfile>, UserProfile>() {
                    @Override
                    public UserProfile call(ServerResponse<UserProfile> serverResponse) {
                        if(serverResponse.getStatus() == 1) {
                            return serverResponse.getData();
                        } else {
                            return null;
                        }
                    }
                });
    }
}
