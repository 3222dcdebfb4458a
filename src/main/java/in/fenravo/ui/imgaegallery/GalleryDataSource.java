/*
 * Declares the data operations a gallery presenter relies on: paged item fetches, follow actions,
 * a per-key item cache that grows by appending, ad slot positions and locally available ad items.
 */
package in.fenravo.ui.imgaegallery;

import rx.Observable;

import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public interface GalleryDataSource {


    Observable<List<FenravoItem>> loadFenravoItems(int tag, int start, int size, String from, int labelId);

    Observable<ServerResponse> followItem(int accountId, FenravoItem item, int pos);

    List<FenravoItem> getCachedItems(int key);


    List<Integer> getAdPositions(String key);

    void addFooterItems(int key, List<FenravoItem> fenravoItems);

    List<FenravoItem> loadAdItems(int size);

}
