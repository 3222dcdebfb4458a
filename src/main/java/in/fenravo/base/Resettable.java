package in.fenravo.base;

/**
 * 用于重置数据的接口.
 */

public interface Resettable {

    /**
     * Restores this object's data to its starting state.
     */
    void reset();

    /**
     * 注册界面刷新的接口
     *
     * @param refresh 刷新接口
     */
    void register(Refreshable refresh);

    /**
     * 注册Play Release接口
     *
     * @param playable Playable的接口
     */
    void register(Playable playable);
}
