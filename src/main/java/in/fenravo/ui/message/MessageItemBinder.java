/*
 * Lets a row view fill itself from one message at a list position.
 */
package in.fenravo.ui.message;

import in.fenravo.data.network.entity.Message2;

public interface MessageItemBinder {

    void bind(int position, Message2 data);

}
