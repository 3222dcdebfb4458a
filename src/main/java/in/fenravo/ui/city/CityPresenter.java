package in.fenravo.ui.city;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

public interface CityPresenter extends Resettable {
    /**
     * FenravoCityFragment passes the city id as the int argument.
     */
    void loadInitial(String type, int page);

    void updateItemState(FenravoItem item, int action);

    void loadMore(String type,int page);


    void refresh(String type, int page);


}
