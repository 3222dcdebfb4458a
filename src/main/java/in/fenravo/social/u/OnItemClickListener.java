/*
 * Callback for a tapped list row, given its view and position.
 */
package in.fenravo.social.u;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
