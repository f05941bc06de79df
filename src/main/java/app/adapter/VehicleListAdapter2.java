/*
 * Shows vehicles in a RecyclerView and lets the user narrow them by name. The list passed in is
 * kept whole, while filteredVehicles holds the subset on screen; every count, bind and click reads
 * filteredVehicles, so positions refer to that subset. filterVehicles rebuilds the subset, tells
 * the EmptyStateListener whether anything is left and redraws. Each row shows name, speed,
 * address, last-tracked date and time, fuel, odometer and a status icon. Taps open the map view or
 * the reports in LandingActivity, which the context must therefore be, or they open the fuel
 * details screen.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.model.VehicleInfo;
import app.manager.ManagerRegistry;

import com.cylero.android.app.viewer.activities.FuelDetailsActivity;
import com.cylero.android.app.viewer.activities.LandingActivity;
import com.cylero.android.app.viewer.views.CustomFontTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wabco.eicher.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/***
 * To display the vehicle list.
 */
public class VehicleListAdapter2 extends RecyclerView.Adapter<VehicleListAdapter2.VehicleViewHolder> {

    /**
     * Holds the caller's list reference, so later changes to that list reach the screen only after
     * the next filterVehicles call.
     */
    private ArrayList<VehicleInfo> vehicles ;
    private Context context;
    private EmptyStateListener listener;

    /**
     * Starts as a copy of every vehicle, so the full list shows before any search.
     */
    private ArrayList<VehicleInfo> filteredVehicles = new ArrayList<>();
    private Gson gson = new Gson();

    /**
     * Stays empty unless a "favourite_vehicles" preference exists when the adapter is constructed.
     */
    List<VehicleInfo> favourites = new ArrayList<VehicleInfo>();

    public VehicleListAdapter2 (Context context, ArrayList<VehicleInfo> vehicles, EmptyStateListener listener){
        this.vehicles = vehicles;
        this.context = context;
        this.listener = listener;
        this.filteredVehicles.addAll(this.vehicles);

        if (ManagerRegistry.getInstance().getPreferencesManager(context).getString("favourite_vehicles") != null){
            // A TypeToken carries the generic List<VehicleInfo> type, which a plain class literal
            // cannot express, so Gson can build VehicleInfo elements from the stored JSON.
            Type type = new TypeToken<List<VehicleInfo>>() {}.getType();
            favourites = gson.fromJson(ManagerRegistry.getInstance().getPreferencesManager(context).getString("favourite_vehicles"), type);
        }

    }

    /**
     * Called with true when no vehicle matches and false when some do, so the screen can show or
     * hide its empty state.
     */
    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean enable);
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder {
        TextView vehicleName;
        TextView speedText;
        TextView locationText;
        TextView lastTrackedDateText;
        TextView lastTrackedTimeText;
        ImageView statusIcon;
        Button reportButton;
        LinearLayout itemLayout;
        CustomFontTextView fuelLevelText;
        LinearLayout odometerLayout;
        TextView fuelText,odometerText;

        public VehicleViewHolder(View v) {
            super(v);
            vehicleName = (TextView) v.findViewById(R.id.vehiclename);
            speedText = (TextView) v.findViewById(R.id.speed_tv_id);
            locationText = (TextView) v.findViewById(R.id.location_tv_id);
            lastTrackedDateText = (TextView) v.findViewById(R.id.last_tracked_date_tv_id);
            lastTrackedTimeText = (TextView) v.findViewById(R.id.last_tracked_time_tv_id);
            statusIcon = (ImageView)v.findViewById(R.id.vehicle_status_img_view_id);
            reportButton = (Button)v.findViewById(R.id.report_details_text_view_id);
            itemLayout = (LinearLayout) v.findViewById(R.id.parentlayout);
            // fuelLevelText and fuelText both look up R.id.fuel_level, so they are the same view:
            // one receives the tap handler, the other the text.
            fuelLevelText = (CustomFontTextView) v.findViewById(R.id.fuel_level);
            odometerLayout = (LinearLayout)v.findViewById(R.id.odometer_layout);
            fuelText = (TextView) v.findViewById(R.id.fuel_level);
            odometerText = (TextView) v.findViewById(R.id.odometer_reading_values);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered subset, not the full list.
        return filteredVehicles.size();
    }

    // Filters vehicles by name, ignoring case and whitespace
    public void filterVehicles(String text) {
        text = text.toLowerCase(Locale.getDefault());
        filteredVehicles.clear();
        // An empty query restores every vehicle. A query of only spaces also keeps every vehicle,
        // because once stripped it becomes "", which every name contains.
        if (text.length() == 0) {
            filteredVehicles.addAll(vehicles);
        } else {
            for (VehicleInfo vehicle : vehicles) {
                // Both sides lose all whitespace before the substring test. For example, the query
                // "mh 12" becomes "mh12" and matches the name "MH12 AB 3456". Each name must be
                // non-null.
                if (vehicle.getName().toLowerCase().replaceAll("\\s", "").contains(text.toLowerCase().replaceAll("\\s", ""))) {
                    filteredVehicles.add(vehicle);
                }
            }
        }

        // The listener is notified on every call, even when the result is the same as before.
        if(filteredVehicles != null && filteredVehicles.size() > 0){
            listener.onEmptyStateChanged(false);
        }else{
            listener.onEmptyStateChanged(true);
        }
        // A full redraw, since the subset can change in any way.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final VehicleViewHolder holder, final int position) {

        if (holder instanceof VehicleViewHolder){

            holder.vehicleName.setText(filteredVehicles.get(position).getName());
            holder.speedText.setText(filteredVehicles.get(position).getSpeed());
            holder.locationText.setText(filteredVehicles.get(position).getAddressFromGoogleLatLng());
            String lastTrackedDate = filteredVehicles.get(position).getTrackDate();
            if(lastTrackedDate!=null) {
                // Takes the first 10 characters as the date and the last 8 as the time. For a
                // 19-character value laid out as date, space and time, these are characters 0–9
                // and 11–18. A value shorter than 10 characters throws
                // StringIndexOutOfBoundsException.
                String date = lastTrackedDate.substring(0, 10);
                String time = lastTrackedDate.substring(lastTrackedDate.length() - 8);
                holder.lastTrackedDateText.setText("Date: " + date);
                holder.lastTrackedTimeText.setText("Time: " + time);
            } else {
                // Cleared so a recycled row does not keep the previous vehicle's date and time.
                holder.lastTrackedDateText.setText("");
                holder.lastTrackedTimeText.setText("");
            }
            String fuel = filteredVehicles.get(position).getFuelLevel();
            if(fuel!=null) {
                holder.fuelText.setText(fuel + "%");
            } else {
                // no reading: the layout's own "Fuel" label
                holder.fuelText.setText("Fuel");
            }

            String odometerReading = filteredVehicles.get(position).getOdometerReading();

            // Both null and empty readings hide the whole odometer row rather than showing a blank
            // value.
            if(odometerReading != null && !odometerReading.equalsIgnoreCase("")){
                holder.odometerLayout.setVisibility(View.VISIBLE);
                holder.odometerText.setText(odometerReading + " km");
            }else{
                holder.odometerLayout.setVisibility(View.GONE);
            }

            // Matched ignoring case. "Ready to move" shares the moving icon, and any other status
            // text falls through to the offline icon. getStatus must not return null.
            if(filteredVehicles.get(position).getStatus().equalsIgnoreCase("Stop")){
                holder.statusIcon.setImageResource(R.mipmap.stop_car_enable_ic);
            }else if(filteredVehicles.get(position).getStatus().equalsIgnoreCase("Idle")){
                holder.statusIcon.setImageResource(R.mipmap.idle_car_enable_ic);
            }else if(filteredVehicles.get(position).getStatus().equalsIgnoreCase("Moving")){
                holder.statusIcon.setImageResource(R.mipmap.moving_car_enable_ic);
            }else if(filteredVehicles.get(position).getStatus().equalsIgnoreCase("Ready to move")){
                holder.statusIcon.setImageResource(R.mipmap.moving_car_enable_ic);
            }else{
                holder.statusIcon.setImageResource(R.mipmap.offline_car_enable_ic);
            }

            if(!ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid").equals("00000000-0000-0000-0000-000000000001")){
                ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid").equals("00000000-0000-0000-0000-000000000002");
            }

            if(!favourites.isEmpty() && favourites.size() > 0){
                for (VehicleInfo vehicleInfo : favourites) {
                    if ((vehicleInfo.getVehicleId()) == (filteredVehicles.get(position).getVehicleId())) {

                    }
                }
            }

            // Each listener captures the position from this bind and looks up filteredVehicles
            // only when tapped.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //show vehicle location in map view
                    ((LandingActivity)context).showMapViewForVehicle(position, filteredVehicles.get(position));
                }
            });

            holder.fuelLevelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exceptions from building or starting the intent are caught and printed, so a
                    // failed launch leaves the list screen in place.
                    try {
                        Intent fuelDetailIntent = new Intent(context, FuelDetailsActivity.class);
                        fuelDetailIntent.putExtra("vehicle_vo_obj", filteredVehicles.get(position));
                        context.startActivity(fuelDetailIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            holder.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        // "FROM" marks the vehicle list as the origin; the vehicle's id, name and
                        // position travel with it to the reports screen.
                        bundle.putString("FROM", "VEHICLELIST");
                        bundle.putInt("selected_vehicle_id", filteredVehicles.get(position).getVehicleId());
                        bundle.putString("selected_vehicle_name", filteredVehicles.get(position).getName());
                        bundle.putInt("selected_pos",position);
                        ((LandingActivity) context).showReportsWithArgs(bundle);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            if(context.getPackageName().contains("com.example.android.app.viewer")){
                holder.reportButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent supplies the correct layout params, and attachToRoot false leaves
        // attaching to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_vehicle_list_item, parent, false);
        return new VehicleViewHolder(itemView);
    }


}
