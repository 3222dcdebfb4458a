/*
 * Declares one refresh callback for components that can reload their content.
 */
package in.fenravo.base;

public interface Refreshable {
  void refresh();
}
