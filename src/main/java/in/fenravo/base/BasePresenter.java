package in.fenravo.base;

/**
 * Presenter contract. reset is required; view, model and listener hooks are optional.
 */
public interface BasePresenter extends Resettable {
    /**
     * Drops the view and model, or the loaded data, so the presenter starts over.
     */
    void reset();

    default void setView(BaseView view) {
    }

    default void setModel(BaseModel model) {
    }

    default void register(Refreshable refresh) {
    }

    default void register(Playable playable) {
    }
}
