package in.fenravo.ui.userCollect;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoItem;

import java.util.List;

/**
 * Implemented by UserCollectionFragment. Passing an empty list to putPullUpFenravoItems ends paging
 * there.
 */
public interface UserCollectView extends Playable {
    /**
     * 显示加载结果
     */
    void showLoadResult();

    /**
     * 显示空
     */
    void showEmptyView();

    /**
     * 在界面移除删除的元素
     */
    void removeLocalFenravoItems(List<FenravoItem> removedItems);

    /**
     * 加载回来更多的内容
     */
    void putPullUpFenravoItems(List<FenravoItem> fenravoItems, int size);

    /**
     * 删除结果
     */
    void onDeleteResult(boolean deleteOk);

    /**
     * 关注
     */
    void showFollowResult(boolean follow);

    /**
     * 隐藏加载结果
     */
    void hideContent();
}
