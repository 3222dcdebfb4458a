/*
 * Holds one domain URL, which toString returns for ring labels and matching.
 */
package in.fenravo.router.hash;

public class ServerNode {
  private String url;

  public ServerNode(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public String toString() {
    return url;
  }
}
