package in.fenravo.base;

/**
 * View side of a presenter. Each view overrides only what it uses; the rest keep these defaults.
 */
public interface BaseView {
    /**
     * Called before the presenter relies on isReady.
     */
    default void prepare() {
    }

    default boolean isReady() {
        return true;
    }

    /**
     * Frees what prepare set up. Presenters call it from reset.
     */
    default void release() {
    }

    /**
     * Presenters ask this before a request. By default a ready view counts as online.
     */
    default boolean isNetworkAvailable() {
        return isReady();
    }

    default void showNetworkError() {
    }

    default void hideLoading() {
    }
}
