/*
 * Specializes the label feed for the fixed "Show" label, id 18001 in tab 1, with its own layout.
 * It updates a message badge and a total count when counts change. A click opens the video screen
 * for the cached item at that index. A RESULT_OK return under request code 11004 is turned into a
 * file path and sent to the contribute screen.
 */
package in.fenravo.ui.label;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label;
import in.fenravo.gp.R;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FilePathUtils;

import java.io.File;
import java.util.List;

/**
 * fenravo 现场
 */

public class FenravoShowFragment extends FenravoBeautyFragment {
    private TextView countText;
    private TextView badgeText;

    @Override
    protected int getLayoutId() {
        return R.layout.ek;
    }

    /**
     * Uses the same argument keys as FenravoLableFragment.newInstance and adds "padding_bottom"
     * set to false.
     */
    public static FenravoShowFragment newInstance() {
        Label label = new Label(18001, "Show");
        FenravoShowFragment fenravoShowFragment = new FenravoShowFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("fenravo_label", label);
        bundle.putBoolean("padding_bottom", false);
        bundle.putInt("fenravo_tab", 1);
        fenravoShowFragment.setArguments(bundle);
        fenravoShowFragment.setRefreshRandom(true);
        return fenravoShowFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMessageCountChanged(int msgDimCount, int totalDimCount) {
        if (badgeText != null) {
            Logger.i("setUserVisibleHint, msgCount:" + msgDimCount);
            if (msgDimCount > 0) {
                if (msgDimCount > 99) {
                    badgeText.setText("99+");
                } else {
                    badgeText.setText(String.valueOf(msgDimCount));
                }
                badgeText.setVisibility(View.VISIBLE);
            } else {
                badgeText.setVisibility(View.GONE);
            }
        }
        if (countText != null) {
            countText.setText(CommonUtils.formatCount(totalDimCount));
        }
    }

    @Override
    public void onItemClicked(int index) {
        if(LabelItemCache.getInstance().getItems(18001, 1)==null){
           return;
       }
        List<FenravoItem> videos = LabelItemCache.getInstance().getItems(18001, 1);
        if(videos == null || index>=videos.size() || index<0) {
            return;
        }
        FenravoItem fenravoItem = videos.get(index);
        if(fenravoItem != null) {
            ShowVideoActivity.start(this, fenravoItem, -110,0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(Activity.RESULT_OK!=resultCode){
            super.onActivityResult(requestCode, resultCode, data);
        }else if(11004 == requestCode) {
            if(data == null || data.getData() == null) {
                return;
            }
            Uri filePath = data.getData();
            if(filePath == null) {
                return;
            }
            String videoPath = FilePathUtils.getPath(getContext(), filePath);
            if(TextUtils.isEmpty(videoPath)) {
                return;
            }
            Logger.d(videoPath);

            contributeVideo(videoPath);

        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void contributeVideo(String videoPath) {
        Intent intent = new Intent(getContext(), ContributeActivity.class);
        intent.putExtra("fenravo_label", new Label(18001, "Injoyer Show"));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        startActivity(intent);
    }


}
