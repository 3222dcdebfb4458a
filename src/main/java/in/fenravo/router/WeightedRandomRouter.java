/*
 * Rewrites static resource URLs to a configured domain chosen at random in proportion to its
 * weight. The constructor expands each domain into its weight's number of list slots. route then
 * picks a random slot for each matching URL, or falls back to the static host when no domain was
 * configured.
 */
package in.fenravo.router;

import android.text.TextUtils;

import in.fenravo.data.network.entity.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WeightedRandomRouter implements UrlRouter {
  private int totalWeight = 0;
  private int count = 0;
  private List<String> urls;

  /**
   * Each kept domain fills weight slots, so with positive weights the list size equals
   * totalWeight. Domains with an empty URL or weight 0 are skipped.
   */
  public WeightedRandomRouter(List<Config.DomainItem> items) {
    urls = new ArrayList<>();

    for (Config.DomainItem item : items) {
      String url = item.getDomain();
      int weight = item.getWeight();
      if (TextUtils.isEmpty(url) || weight == 0) {
        continue;
      }
      for(int i=0;i< weight;i++) {
        urls.add(url);
      }
      totalWeight += weight;
      count++;
      com.orhanobut.logger.Logger.i("------" + url + "-----" + weight);
    }
    com.orhanobut.logger.Logger.e("WeightRouter create size: " + totalWeight + ", url count:" + count);
  }


  @Override
  public String route(final String url) {
    if (TextUtils.isEmpty(url)) {
      return url;
    }
    String newUrl = url.replace("http:", "https:");

    // Urls outside the static host are returned unchanged
    if (!newUrl.contains("https://static.media.example") && !newUrl.startsWith("/")) {
      // Returns the caller's string, without the http-to-https rewrite.
      return url;
    }

    if (count > 1) {
      // Example: weights 3 and 1 give four slots, so nextInt(4) picks the first domain three times
      // in four.
      int index = new Random().nextInt(totalWeight);
      newUrl = urls.get(index) + newUrl.replace("https://static.media.example", "");
    } else if (count == 1) {
      // With one domain, slot 0 holds it whatever its weight, so no random draw is needed.
      newUrl = urls.get(0) + newUrl.replace("https://static.media.example", "");
    } else if (newUrl.startsWith("/")) {
      // With no domains, only relative paths change, gaining the static host as a prefix.
      newUrl = "https://static.media.example" + newUrl;
    }

    return newUrl;
  }
}
