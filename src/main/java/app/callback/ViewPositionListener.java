/*
 * Notified when a view moves from one position to another.
 */
package app.callback;

import android.view.View;

public interface ViewPositionListener
{
    void onItemMoved(View view,int oldPosition, int newPosition);
}
