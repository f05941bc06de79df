/*
 * Feeds a Spinner one text row per entry, taken either from plain strings (mode 1) or from
 * VehicleInfo names (any other mode). getCount, getItem, getView and getDropDownView each branch
 * on mode in the same way, so only the list that the mode selects needs to be set. Both view
 * methods inflate a new row on every call and ignore convertView. In string mode the drop-down row
 * also gets black text.
 */
package app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wabco.eicher.R;

import java.util.List;

import api.model.VehicleInfo;

public class VehicleSpinnerAdapter implements SpinnerAdapter {

    private List<String> names;
    private LayoutInflater inflater;
    private Context context;
    private List<VehicleInfo> vehicles;
    /**
     * Mode 1 reads names; any other value reads vehicles, which the vehicle-list constructor sets.
     */
    private int mode = 0; //default mode is fetching data from vehicle info list

    public VehicleSpinnerAdapter(Context context, List<String> names,int mode) {
        this.context = context;
        this.names = names;
        this.mode = mode;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The default mode: the rows show the names of these vehicles.
     */
    public VehicleSpinnerAdapter(Context context, List<VehicleInfo> vehicles) {
        // Chains to the other constructor with null names and mode 0, then stores vehicles, so
        // every mode branch reads the vehicle list.
        this(context, null, 0);
        this.vehicles = vehicles;
    }

    @Override
    public int getCount() {

        // For example, mode 1 with four names gives 4; mode 0 counts vehicles and never reads
        // names.
        return mode == 1 ? names.size() : vehicles.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call, so rows are never reused from convertView.
        View row = inflater.inflate(R.layout.vehicle_spinner, null);

        TextView name = (TextView) row.findViewById(R.id.spinner_text);
        if(mode == 1){
            name.setText(names.get(position));
            name.setTextColor(ContextCompat.getColor(name.getContext(), R.color.black));
        }else{
            VehicleInfo vehicleInfo = vehicles.get(position);
            name.setText(vehicleInfo.getName());
        }

        return row;
    }

    @Override
    public Object getItem(int position) {

        return mode == 1 ? names.get(position) : vehicles.get(position) ;

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, matching hasStableIds returning false.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.vehicle_spinner, null);

        TextView name = (TextView) row.findViewById(R.id.spinner_text);
        if(mode == 1){
            name.setText(names.get(position));
        }else{
            VehicleInfo vehicleInfo = vehicles.get(position);
            name.setText(vehicleInfo.getName());
        }

        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty whatever the size of the list.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }
}
