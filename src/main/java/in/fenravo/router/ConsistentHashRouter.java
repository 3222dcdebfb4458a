/*
 * Rewrites static resource URLs to one of several configured domains, chosen by consistent hashing
 * so that a given URL always maps to the same domain. The constructor registers each non-empty
 * domain in a ConsistentHash, with its weight as the number of virtual nodes. route then hashes
 * the https form of each matching URL to pick a domain, and falls back to the static host when no
 * domain is available.
 */
package in.fenravo.router;

import android.text.TextUtils;

import in.fenravo.data.network.entity.Config;
import in.fenravo.router.hash.ConsistentHash;
import in.fenravo.router.hash.ServerNode;

import java.util.List;

public class ConsistentHashRouter implements UrlRouter {
  private int totalWeight = 0;
  private int count = 0;
  private ConsistentHash consistentHash;

  /**
   * Domains with empty URLs are skipped. A weight of 0 still raises count but adds no ring nodes;
   * route then gets null from the ring and takes its fallback.
   */
  public ConsistentHashRouter(List<Config.DomainItem> items) {

    consistentHash = new ConsistentHash();

    for (Config.DomainItem item : items) {
      String url = item.getDomain();
      int weight = item.getWeight();
      if (TextUtils.isEmpty(url)) {
        continue;
      }
      consistentHash.addNode(new ServerNode(url), weight);
      totalWeight += weight;
      count++;
      com.orhanobut.logger.Logger.i("------" + url + "-----" + weight);
    }
    com.orhanobut.logger.Logger.e("WeightRouter create size: " + totalWeight + ", url count:" + count);
  }

  /**
   * Builds the router only from the list.
   */
  public static ConsistentHashRouter create(UrlRouter originRouter, List<Config.DomainItem> list) {
    return new ConsistentHashRouter(list);
  }

  @Override
  public String route(String url) {
    if (TextUtils.isEmpty(url)) {
      return url;
    }
    // Replaces every "http:" in the string, not only a leading scheme. The key hashed below is
    // this https form.
    String newUrl = url.replace("http:", "https:");

    if (newUrl.contains("https://static.media.example") || newUrl.startsWith("/")) {
      ServerNode node = count > 0 ? consistentHash.route(newUrl) : null;
      if (node != null) {
        newUrl = node.getUrl() + newUrl.replace("https://static.media.example", "");
      } else if (newUrl.startsWith("/")) {
        // With no node, a relative path is made absolute on the static host.
        newUrl = "https://static.media.example" + newUrl;
      }
    }
    return newUrl;
  }
}
