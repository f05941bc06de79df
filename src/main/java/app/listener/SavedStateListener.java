/*
 * Saves and restores state in a Bundle and is told when it is shown or hidden.
 */
package app.listener;

import android.os.Bundle;

public interface SavedStateListener {

	void onSave(Bundle bundle);

	void onRestore(Bundle bundle);

	void onShow();

	void onHide();
}
