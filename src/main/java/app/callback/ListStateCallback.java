package app.callback;

import api.model.VehicleInfo;

import java.util.ArrayList;

public interface ListStateCallback {
    /**
     * Queries, replaces, clears and refreshes a list of VehicleInfo items.
     */
    boolean isEmpty();

    ArrayList<VehicleInfo> getItems();

    void clearItems();

    void refresh();

    void setItems(ArrayList<VehicleInfo> items);

    /**
     * The host's shared vehicle list and its progress indicator, as the map reads them.
     */
    default ArrayList<VehicleInfo> getVehicleList() {
        return getItems();
    }

    default void setVehicleList(ArrayList<VehicleInfo> vehicles) {
        setItems(vehicles);
    }

    default void showProgress() {
    }

    default void hideProgress() {
    }
}
