/*
 * Contract for a playable resource with a prepare, ready-check and release cycle.
 */
package in.fenravo.base;

/**
 * 可播放的接口.
 */

public interface Playable {
    void prepare();

    boolean isReady();

    void release();
}
