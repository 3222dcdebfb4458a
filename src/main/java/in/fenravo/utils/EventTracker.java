/*
 * Reports user actions to the server as EventRecord objects. Each track method builds a record the
 * same way: it passes the current UTC timestamp to ignoreTargetEntityId, sets an event name, and
 * uses the account id from SocialManager as the entity id. The target is a post, comment, user,
 * label or tab id, and the record is then handed to sendEvent. sendEvent drops records whose
 * entity id is not positive and otherwise subscribes to the settings request, logging only
 * failures. trackView also checks the shared viewedIds list, so a post id already in it is not
 * reported again.
 */
package in.fenravo.utils;

import com.orhanobut.logger.Logger;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.data.network.entity.EventRecord;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

public class EventTracker {

  /**
   * Post ids already reported by trackView. Nothing in this class removes entries, and contains()
   * scans the list linearly.
   */
  public static List<Integer> viewedIds = new ArrayList<>();

  /**
   * Formats the current time as yyyy-MM-dd'T'HH:mm:ss.SSS followed by a literal Z. A new
   * SimpleDateFormat is built on each call, so no formatter instance is shared between threads;
   * SimpleDateFormat is not thread-safe.
   */
  public static String utcTimestamp() {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    // The zero-offset zone makes the printed time match the literal Z suffix. Without it the
    // formatter would use the device's default zone.
    simpleDateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
    Date date = new Date(System.currentTimeMillis());
    return simpleDateFormat.format(date);
  }

  /**
   * Unlike the post trackers, the target here is the author id string, passed through unchanged.
   */
  public static void trackBlockUser(String authorId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("block-user");
    // The "" + concatenation turns the account id into the string that sendEvent later parses back
    // to an int.
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId(authorId);
    EventTracker.sendEvent(event);
  }

  /**
   * Most int-id trackers below follow this same pattern and differ only in the event name. Each
   * sends the id as a decimal string, so 42 becomes "42", with no range check, unlike trackView.
   */
  public static void trackDownloadGif(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("download-gif");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  public static void trackDownloadImage(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("download-image");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  public static void trackDownloadVideo(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("download-video");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  public static void trackViewDetail(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("view-detail");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  public static void trackDislike(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("dislike");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  public static void trackLike(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("like");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  public static void trackPlayGif(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("play-gif");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  public static void trackPlayVideo(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("play-video");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  /**
   * The target is the comment id, not a post id.
   */
  public static void trackCommentReply(int commentId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("comment-reply");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + commentId);
    EventTracker.sendEvent(event);
  }

  public static void trackComment(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("comment");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  public static void trackShare(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("share");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  /**
   * Reports a view only for positive ids not yet in viewedIds. A second call with 42, or any call
   * with 0, returns at once.
   */
  public static void trackView(int newsId) {
    if (newsId <= 0 || viewedIds.contains(newsId)) {
      return;
    } else {
      EventRecord event = new EventRecord();
      event.ignoreTargetEntityId(EventTracker.utcTimestamp());
      event.setEvent("view");
      event.setEntityId("" + SocialManager.getInstance().getAccountId());
      event.setTargetEntityId("" + newsId);
      EventTracker.sendEvent(event);
      // The id is recorded after sendEvent returns, even when sendEvent dropped the record because
      // the account id was not positive. That post is then not reported later in the process
      // either.
      viewedIds.add(newsId);
    }
  }

  public static void sendEvent(EventRecord event) {
    // The entity id must be a numeric string that fits an int. Otherwise Integer.valueOf throws
    // NumberFormatException, which propagates to the calling tracker.
    int id = Integer.valueOf(event.getEntityId());
    // An account id of zero or below stops the record here, before any logging or request.
    if (id <= 0) {
      return;
    }

    Logger.d("sendCollectEventToServer: " + event.getEvent() + ", " + event.getTargetEntityId());
    // The response is ignored, errors are only logged, and nothing is retried.
    App.getInstance().getSettings().sendEvent(event).subscribe(new Subscriber<ServerResponse>() {
      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable e) {
        Logger.e("onError:" + e);
      }

      @Override
      public void onNext(ServerResponse data) {
      }
    });
  }

  public static void trackBlockPost(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("block-post");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  /**
   * Label and tab trackers pass the string through as the target with no conversion. sendEvent
   * checks only the entity id, so an empty label still gets sent.
   */
  public static void trackJoinLabel(String label) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("join-label");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId(label);
    EventTracker.sendEvent(event);
  }

  public static void trackViewTab(String tab) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("view-tab");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId(tab);
    EventTracker.sendEvent(event);
  }

  public static void trackViewLabel(String label) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("view-label");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId(label);
    EventTracker.sendEvent(event);
  }

  /**
   * Only the two ends of the range are reported: below 20 sends play-video-20, 80 or above sends
   * play-video-80, and 20 to 79 returns without a record. For example, 10 gives play-video-20, 50
   * gives nothing and 85 gives play-video-80. There is no deduplication, so repeated calls in one
   * band send repeated events.
   */
  public static void trackPlayProgress(int progress, int newsId) {
    String event;
    if (progress < 20) {
      event = "play-video-20";
    } else if (progress >= 80) {
      event = "play-video-80";
    } else {
      return;
    }
    EventRecord record = new EventRecord();
    record.ignoreTargetEntityId(EventTracker.utcTimestamp());
    record.setEvent(event);
    record.setEntityId("" + SocialManager.getInstance().getAccountId());
    record.setTargetEntityId(String.valueOf(newsId));
    EventTracker.sendEvent(record);
  }

  public static void trackAddFavourite(int newsId) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("add-favourite");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId("" + newsId);
    EventTracker.sendEvent(event);
  }

  public static void trackBlockLabel(String label) {
    EventRecord event = new EventRecord();
    event.ignoreTargetEntityId(EventTracker.utcTimestamp());
    event.setEvent("block-label");
    event.setEntityId("" + SocialManager.getInstance().getAccountId());
    event.setTargetEntityId(label);
    EventTracker.sendEvent(event);
  }
}
