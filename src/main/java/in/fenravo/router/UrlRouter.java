/*
 * Single-method contract for rewriting a URL, implemented by both router classes.
 */
package in.fenravo.router;

public interface UrlRouter {
  String route(String url);
}
