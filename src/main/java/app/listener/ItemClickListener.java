/*
 * Notified when the view at a given position is clicked.
 */
package app.listener;

import android.view.View;

public interface ItemClickListener {
	public void onItemClick(View view, int position);
}
