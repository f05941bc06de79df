/*
 * Notified with a changed vehicle, its position and the full vehicle list.
 */
package app.listener;

import api.model.VehicleInfo;

import java.util.ArrayList;

public interface ItemChangeListener {
    void onItemChanged(int position,VehicleInfo data,ArrayList<VehicleInfo> completeList);

}
