/*
 * Notified when the view at a given position is long-pressed.
 */
package app.listener;

import android.view.View;

public interface ItemLongClickListener {
	void onItemLongClick(View view, int position);
}
