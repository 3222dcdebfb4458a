/*
 * Chooses which video item in a list's visible range plays automatically. The two find methods
 * scan positions start to end, one forward and one backward, for the first FenravoItemLayout that
 * is a video item and is not mostly covered, and return -1 if there is none. tryPlayVideo compares
 * that result with the caller's position. It then stops covered playback, keeps the current item,
 * or releases all videos and starts another.
 */
package in.fenravo.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.orhanobut.logger.Logger;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.fenravo.App;
import in.fenravo.widget.FenravoItemLayout;

public class VideoAutoPlay {
  public static int findPlayableForward(LinearLayoutManager layoutManager, int start, int end) {
    for (int i = start; i <= end; i++) {
      View view = layoutManager.findViewByPosition(i);
      // A position with no laid-out view gets null from findViewByPosition and fails instanceof,
      // so it is skipped like a non-video item.
      if (view instanceof FenravoItemLayout && ((FenravoItemLayout) view).isVideoItem()) {
        FenravoItemLayout fenravoItemLayout = (FenravoItemLayout) view;
        Logger.d("SCROLL_STATE_IDLE position:" + i + fenravoItemLayout.isMostlyCovered());
        if (!fenravoItemLayout.isMostlyCovered()) {
          return i;
        }
      } else {
        Logger.d("SCROLL_STATE_IDLE position:" + i + " not FenravoItem");
      }
    }

    return -1;
  }

  public static int findPlayableBackward(LinearLayoutManager layoutManager, int start, int end) {
    for (int i = end; i >= start; i--) {
      View view = layoutManager.findViewByPosition(i);
      if (view instanceof FenravoItemLayout && ((FenravoItemLayout) view).isVideoItem()) {
        FenravoItemLayout fenravoItemLayout = (FenravoItemLayout) view;
        Logger.d("SCROLL_STATE_IDLE position:" + i + fenravoItemLayout.isMostlyCovered());
        if (!fenravoItemLayout.isMostlyCovered()) {
          return i;
        }
      } else {
        Logger.d("SCROLL_STATE_IDLE position:" + i + " not FenravoItem");
      }
    }
    return -1;
  }

  public static int tryPlayVideo(LinearLayoutManager layoutManager, int firstItem, int lastItem, int position) {
    // Returns 0 without touching playback when App reports that autoplay is off.
    if (!App.getInstance().shouldAutoplayNewUser()) {
      return 0;
    }

    View videoItem;

    Logger.d("tryPlayFirstVideo newPosition :" + firstItem + " -- " + lastItem + " " + position);
    int newPosition = findPlayableForward(layoutManager, firstItem, lastItem);
    videoItem = layoutManager.findViewByPosition(position);
    Logger.d("tryPlayFirstVideo newPosition :" + newPosition + " -- " + position);
    if (newPosition == -1) {
      if (videoItem instanceof FenravoItemLayout && ((FenravoItemLayout) videoItem).isMostlyCovered()) {
        JCVideoPlayer.releaseAllVideos();//Don't playing when video covered
      }
      return 0;
    }
    // If the first playable item lies above position, the backward scan picks the last playable
    // one instead. For example, with first 2, last 6, position 4 and playable videos at 3 and 5,
    // the forward scan gives 3, the backward scan gives 5, and 5 starts.
    if (newPosition < position) {
      newPosition = findPlayableBackward(layoutManager, firstItem, lastItem);
    }
    if (newPosition == position) {
      if (videoItem instanceof FenravoItemLayout) {
        FenravoItemLayout current = (FenravoItemLayout) videoItem;
        // The item at position starts only if it is uncovered and neither playing nor paused, so a
        // paused video is not resumed here.
        if (!current.isMostlyCovered() && !current.isVideoPlaying() && !current.isVideoPaused()) {
          FenravoItemLayout item = (FenravoItemLayout) layoutManager.findViewByPosition(position);
          item.playVideo();
        }
      }
    } else {
      if (layoutManager.findViewByPosition(position) != null && layoutManager.findViewByPosition(position) instanceof FenravoItemLayout) {
        JCVideoPlayer.releaseAllVideos();
      }
      ((FenravoItemLayout) layoutManager.findViewByPosition(newPosition)).playVideo();
    }

    return newPosition;
  }
}
