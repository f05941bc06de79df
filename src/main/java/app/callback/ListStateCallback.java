package app.callback;

import api.model.VehicleInfo;

import java.util.ArrayList;

public interface ListStateCallback {
    /**
     * Queries, replaces, clears and refreshes a list of VehicleInfo items.
     */
    boolean isEmpty2();

    ArrayList<VehicleInfo> getItems();

    void clearItems();

    void refresh();

    void setItems(ArrayList<VehicleInfo> items);
}
