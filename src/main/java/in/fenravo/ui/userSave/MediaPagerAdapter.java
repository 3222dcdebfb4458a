/*
 * Builds one full-screen page per file path, each from a layout holding a zoomable PhotoView and a
 * ViewStub for a video player, and picks which one to show from MediaFile.resolveMediaType. A
 * video page inflates the stub into a JCVideoPlayerStandard, stores it in the single videoPlayer
 * field and calls playVideo, so playVideo acts on the player of the most recently built video
 * page. setMediaPaths does not notify the pager; the caller must call notifyDataSetChanged, and
 * because getItemPosition returns POSITION_NONE that call rebuilds every page instead of keeping
 * stale ones.
 */
package in.fenravo.ui.userSave;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.orhanobut.logger.Logger;

import com.github.chrisbanes.photoview.PhotoView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import in.fenravo.bean.MediaFile;
import in.fenravo.gp.R;
import in.fenravo.utils.MediaLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May become null through setMediaPaths; getCount then reports zero pages.
     */
    private List<String> mediaPaths = new ArrayList<>();
    private JCVideoPlayerStandard videoPlayer;
    public MediaPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setMediaPaths(List<String> mediaPaths) {
        this.mediaPaths = mediaPaths;
    }

    public void playVideo(String path) {
        File file = new File(path);
        Logger.d("playVideo: " + file + " mVideoPlayer:" + videoPlayer);
        // Before any video page has been built there is no player, and the call only logs.
        if (videoPlayer != null) {
            videoPlayer.setShowReplayShare(false);
            // When the size lookup returns null, the player keeps whatever width and height ratios
            // it already had.
            int[] result = MediaFile.getVideoSize(path) ;
            if (result != null) {
                videoPlayer.widthRatio = result[0];
                videoPlayer.heightRatio = result[1];
            }
            Logger.d("playVideo widthRatio: " + videoPlayer.widthRatio + " heightRatio:" + videoPlayer.heightRatio);
            videoPlayer.setUp(path,false, 0, "");
            // Loads a frame from the same file into the player's thumbnail view.
            MediaLoader.loadFileBitmap(context,videoPlayer.thumbImageView,file);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mediaPaths == null ? 0 : mediaPaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = inflater.inflate(R.layout.hm, container, false);
        PhotoView photoView = (PhotoView) convertView.findViewById(R.id.adp);
        ViewStub videoViewStub = (ViewStub) convertView.findViewById(R.id.ads);
        String mediaPath = mediaPaths.get(position);
        // A type other than 5, 3 or 2 matches no case, so nothing is loaded and both views keep
        // the visibility set in the layout.
        int mediaType = MediaFile.resolveMediaType(mediaPath, 0);
        File file = new File(mediaPath);
        Logger.d("instantiateItem mediaPath:" + mediaPath + " mediaType:" + mediaType + " position:" + position);
        switch (mediaType) {
            case 5: // 视频
                // A ViewStub can be inflated only once, which holds here because each call
                // inflates a fresh page layout; the field is overwritten by every video page.
                videoPlayer = (JCVideoPlayerStandard) videoViewStub.inflate();
                playVideo(mediaPath);
                photoView.setVisibility(View.GONE);
                videoViewStub.setVisibility(View.VISIBLE);
                break;
            case 3: // gif
                MediaLoader.loadLocalGif(context,photoView,file);
                photoView.setVisibility(View.VISIBLE);
                videoViewStub.setVisibility(View.GONE);
                break;
            case 2: // 图片
                MediaLoader.loadFileBitmap(context,photoView,file);
                photoView.setVisibility(View.VISIBLE);
                videoViewStub.setVisibility(View.GONE);
                break;
        }
        // Only the photo view closes the screen on tap; video pages hide it, so this has no effect
        // there.
        photoView.setOnClickListener(view -> {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
        // The page view is both added to the container and returned as the key object, which is
        // why isViewFromObject compares by identity and destroyItem can remove the object
        // directly.
        container.addView(convertView);
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The path is only logged. Whatever player JCVideoPlayerManager.getCurrentJcvd() reports gets stopped.
     */
    public void pauseVideo(String path) {
        Logger.d("pauseVideo: " + path);
        if (JCVideoPlayerManager.getCurrentJcvd() != null) {
            JCVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
