// Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager (remembers the player that plays now); the served 5.5.4 build lacks members the app calls, so the whole player is replaced.
package fm.jiecao.jcvideoplayer_lib;

import java.lang.ref.WeakReference;

public class JCVideoPlayerManager {
    private static WeakReference<JCVideoPlayer> firstFloor;

    public static void setFirstFloor(JCVideoPlayer player) {
        firstFloor = player == null ? null : new WeakReference<>(player);
    }

    /** The player that plays (or was last started and not released), or null. */
    public static JCVideoPlayer getCurrentJcvd() {
        return firstFloor == null ? null : firstFloor.get();
    }
}
