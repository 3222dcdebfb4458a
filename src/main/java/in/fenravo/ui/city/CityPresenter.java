package in.fenravo.ui.city;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

public interface CityPresenter extends Resettable {
    /**
     * FenravoCityFragment passes the city id as the int argument.
     */
    void loadInitial(String cityName, int cityId);

    void updateItemState(FenravoItem item, int action);

    void loadMore(String cityName,int cityId);


    void refresh(String cityName, int cityId);


}
