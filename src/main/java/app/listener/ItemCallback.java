/*
 * A serializable callback with two actions: assigning and adding a geo zone.
 */
package app.listener;

import java.io.Serializable;

public interface ItemCallback extends Serializable {
    void onAssignGeoZone();
    void onAddGeoZone();
}
