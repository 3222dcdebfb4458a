/*
 * Callback that receives the fenravoId of the newly selected page.
 */
package in.fenravo.ui.detail;

public interface PageSelectListener {
    void onPageSelected(int fenravoId);
}
