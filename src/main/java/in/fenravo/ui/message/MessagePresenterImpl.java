/*
 * Presenter that loads message lists from a MessageDataSource through RxJava, receives them on the
 * Android main thread and hands them to a MessageListView. Both loaders split messages by type
 * with filterMessages: when isNotification is true only types 4, 5 and 11 are kept, otherwise only
 * the other types. The view and model come from the constructor and can be swapped by the two
 * register overloads. The subscriber callbacks check view for null, but each load calls
 * hideLoading on it before subscribing, so view must be set when a load starts.
 */
package in.fenravo.ui.message;

import com.orhanobut.logger.Logger;

import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.MessageEvent;
import in.fenravo.data.network.entity.Message2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessagePresenterImpl implements MessageView {
    private MessageListView view;
    private MessageDataSource model;

    public MessagePresenterImpl(MessageListView view, MessageDataSource model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadCachedMessages(int accountId, final boolean isNotification) {
        view.hideLoading();

        model.loadCachedMessages(accountId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<Message2>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError:" + e);
                        if (view != null) {
                            view.showEmpty();
                        }
                    }

                    @Override
                    public void onNext(List<Message2> messages) {
                        Logger.e("onNext size:" + messages.size());
                        if (view != null) {
                            List<Message2> list = filterMessages(messages, isNotification);
                            // Only the first 100 are shown; the message right after them is deleted
                            if (list != null && list.size() > 100) {
                                // For 150 filtered messages, items 0 to 99 are shown and only item
                                // 100 is deleted; items 101 to 149 are neither shown nor deleted.
                                List<Message2> subList = list.subList(0, 100);
                                view.showMessages(subList);
                                Message2 message = list.get(100);
                                model.deleteMessage(message.getId());
                            } else {
                                view.showMessages(list);
                            }
                        }
                    }
                });
    }

    @Override
    public void register(Playable playable) {
        // The cast throws ClassCastException if the Playable is not a MessageListView.
        this.view = (MessageListView) playable;
    }

    @Override
    public void reset() {

    }

    @Override
    public void loadNewMessages(int accountId, int lastMsgId, final boolean isNotification) {
        view.hideLoading();

        model.loadMessagesPage(accountId, lastMsgId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<Message2>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("onError:" + e);
                        if (view != null) {
                            view.showEmpty();
                        }
                    }

                    @Override
                    public void onNext(List<Message2> messages) {
                        Logger.d("onNext size:" + messages.size());
                        List<Message2> mList = new ArrayList<>();
                        // Messages with an invalid type are removed first, so the size comparison
                        // below counts only valid messages.
                        for (Message2 message : messages) {
                            if (Message2.isValidMessageType(message.getMessageType())) {
                                mList.add(message);
                            }
                        }

                        final List<Message2> filtered = filterMessages(mList, isNotification);
                        Logger.d("onNext size:" + messages.size() + " " + isNotification + " " + filtered.size());
                        // Posts event 14 only for non-notification loads where some valid messages
                        // were special and therefore dropped; for example, 10 valid messages with
                        // 3 of type 4, 5 or 11 give 7 filtered, which differs from 10.
                        if (!isNotification && filtered.size() != mList.size()) {
                            EventBus.getDefault().post(MessageEvent.withId(14));
                        }

                        if (view != null) {
                            view.appendMessages(filtered);
                            view.showEmpty();
                        }
                    }
                });
    }

    @Override
    public void register(Refreshable model) {
        // The cast throws ClassCastException if the Refreshable is not a MessageDataSource.
        this.model = (MessageDataSource) model;
    }

    /**
     * Types 11, 5 and 4 form the special group that notification lists keep.
     */
    boolean isSpecialMessage(Message2 message) {
        return message.getMessageType() == 11
                || message.getMessageType() == 5
                || message.getMessageType() == 4;
    }

    @Override
    public void clearMessages(int accountId, boolean isNotification) {
        model.clearMessages(accountId, isNotification);
    }

    // With hasSpecials only the special messages are kept, otherwise only the others
    List<Message2> filterMessages(List<Message2> messages, boolean hasSpecials) {
        // Null or empty input is returned unchanged, so a caller can receive null; any other input
        // yields a new list in the original order.
        if (messages == null || messages.size() == 0) {
            return messages;
        }

        ArrayList<Message2> filtered = new ArrayList<>();
        for (Message2 message : messages) {
            boolean isSpecial = isSpecialMessage(message);
            if (hasSpecials && isSpecial) {
                filtered.add(message);
            } else if (!hasSpecials && !isSpecial) {
                filtered.add(message);
            }
        }

        return filtered;
    }
}
