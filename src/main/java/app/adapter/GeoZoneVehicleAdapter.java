/*
 * Shows vehicles with how many geozones each has, narrowed by a search string matched against
 * vehicle names. Two lists are kept: allVehicles, the full source passed in, and vehicles, the
 * visible copy that filter rebuilds and every bind reads. After each filter the empty-state
 * listener learns whether anything matched. Tapping a row, its name or its zone count checks the
 * network and starts the geozone viewer with the tapped vehicle as an extra, adding a toast first
 * when the vehicle has no zones; offline, only a toast is shown.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cylero.android.app.viewer.activities.ViewGeoZoneActivity;
import com.cylero.android.app.viewer.views.CustomFontBoldTextView;
import com.cylero.android.app.viewer.views.CustomFontTextView;
import com.wabco.eicher.R;

import api.model.VehicleInfo;
import app.listener.Selectable;
import util.AppUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.Locale;

public class GeoZoneVehicleAdapter
        extends RecyclerView.Adapter<GeoZoneVehicleAdapter.GeoZoneVehicleViewHolder> {
    private Context context;
    /**
     * The visible subset, filled with references to the same VehicleInfo objects as allVehicles,
     * so clearing it in filter leaves the source list untouched.
     */
    private ArrayList<VehicleInfo> vehicles = new ArrayList<VehicleInfo>();
    /**
     * Shared with the caller and read again on every filter call, so changes to it appear at the
     * next filter.
     */
    private ArrayList<VehicleInfo> allVehicles;
    private EmptyStateListener listener;
    private Activity activity;

    /**
     * The Selectable argument is not stored; the empty-state listener is the only callback kept.
     * The application context serves resource lookups and network checks, while the activity
     * starts screens and shows toasts.
     */
    public GeoZoneVehicleAdapter(Activity activity, Selectable listener, ArrayList<VehicleInfo> allVehicles, EmptyStateListener emptyStateListener) {
        this.allVehicles = allVehicles;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.listener = emptyStateListener;
        this.vehicles.addAll(this.allVehicles);
    }


    @Override
    public int getItemCount() {
        return vehicles.size();
    }


    /**
     * Lower-cases the query and each name and keeps names that contain it as a substring, so "ab"
     * matches "Cab 12"; an empty query restores every vehicle, and a null query or name throws
     * NullPointerException.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        vehicles.clear();

        if (charText.length() == 0) {
            vehicles.addAll(allVehicles);
        } else {
            for (VehicleInfo vo : allVehicles) {
                if (vo.getName().toLowerCase().contains(charText.toLowerCase())) {
                    vehicles.add(vo);
                }
            }
        }
        // Reported on every call, not only on change; true when nothing matched, including an
        // empty query over an empty source list.
        listener.onEmptyChanged(vehicles.size() > 0 ? false : true);
        // Rebinding every row also renews the position captured by each click listener so it
        // matches the rebuilt list.
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(GeoZoneVehicleViewHolder holder, final int position) {
        if (holder instanceof GeoZoneVehicleViewHolder) {
            if (position % 2 != 0) {
                holder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.light_red_bg2));
            } else {
                holder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.light_red_bg1));
            }
            holder.vehicleNameText.setText(vehicles.get(position).getName());

            // A count of 0 shows yet_to_set_zone, 1 shows "1 " plus zone_is_selected, and any
            // other value, e.g. 3, shows "3 " plus zones_are_selected; negative counts also take
            // the plural form.
            holder.zoneCountText.setText((vehicles.get(position).getGeoZoneCount() == 0 ?
                    context.getResources().getString(R.string.yet_to_set_zone) : ((
                    vehicles.get(position).getGeoZoneCount() == 1 ?
                    String.valueOf(vehicles.get(position).getGeoZoneCount()) + " " + context.getResources().getString(R.string.zone_is_selected) :
                    String.valueOf(vehicles.get(position).getGeoZoneCount()) + " " + context.getResources().getString(R.string.zones_are_selected)))));

            // Listeners are set on each bind and capture the bind-time position, then read
            // vehicles at click time; an exception thrown inside, such as
            // IndexOutOfBoundsException, is only logged.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(activity == null || context == null)
                            return;

                        if (AppUtils.isNetworkConnected(context)) {
                            Intent intent;
                            // Both branches start the viewer with the vehicle under the
                            // "vehicle_vo_obj" extra; with zero zones the only difference is the
                            // no_geo_zones toast shown first.
                            if (vehicles.get(position).getGeoZoneCount() > 0) {
                                intent = new Intent(context, ViewGeoZoneActivity.class);
                                intent.putExtra("vehicle_vo_obj", vehicles.get(position));
                                activity.startActivity(intent);
                            } else {
                                ToastUtils.showToast(activity, context, context.getResources().getString(R.string.no_geo_zones));
                                intent = new Intent(context, ViewGeoZoneActivity.class);
                                intent.putExtra("vehicle_vo_obj", vehicles.get(position));
                                activity.startActivity(intent);
                            }
                        } else {
                            // With no network nothing is started and only the emptyresponse toast
                            // appears.
                            ToastUtils.showToast(activity, context, context.getResources().getString(R.string.emptyresponse));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


            // Same network check, toast and viewer launch as the row listener, for taps on the
            // name text.
            holder.vehicleNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(context == null || activity == null)
                            return;

                        if (AppUtils.isNetworkConnected(context)) {
                            Intent intent;
                            if (vehicles.get(position).getGeoZoneCount() > 0) {
                                intent = new Intent(context, ViewGeoZoneActivity.class);
                                intent.putExtra("vehicle_vo_obj", vehicles.get(position));
                                if(activity == null)
                                    return;

                                activity.startActivity(intent);
                            } else {
                                ToastUtils.showToast(activity, context, context.getResources().getString(R.string.no_geo_zones));
                                intent = new Intent(context, ViewGeoZoneActivity.class);
                                intent.putExtra("vehicle_vo_obj", vehicles.get(position));
                                activity.startActivity(intent);
                            }
                        } else {
                            ToastUtils.showToast(activity, context, context.getResources().getString(R.string.emptyresponse));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Same flow again for taps on the zone count text, so all three tap targets behave
            // alike.
            holder.zoneCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(activity == null || context == null)
                            return;

                        if (AppUtils.isNetworkConnected(context)) {
                            Intent intent;
                            if (vehicles.get(position).getGeoZoneCount() > 0) {
                                intent = new Intent(context, ViewGeoZoneActivity.class);
                                intent.putExtra("vehicle_vo_obj", vehicles.get(position));
                                if(activity == null)
                                    return;

                                activity.startActivity(intent);
                            } else {
                                ToastUtils.showToast(activity, context, context.getResources().getString(R.string.no_geo_zones));
                                intent = new Intent(context, ViewGeoZoneActivity.class);
                                intent.putExtra("vehicle_vo_obj", vehicles.get(position));
                                activity.startActivity(intent);
                            }
                        } else {
                            ToastUtils.showToast(activity, context, context.getResources().getString(R.string.emptyresponse));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public GeoZoneVehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.adapter_geozone_vehiclelist, parent, false);
        return new GeoZoneVehicleViewHolder(v);
    }

    /**
     * Told after every filter whether the visible list is empty, so the host can switch to an
     * empty-state view.
     */
    public interface EmptyStateListener {
        void onEmptyChanged(boolean isEmpty);
    }

    /**
     * The holder registers itself on four views, but its onClick does nothing; onBindViewHolder
     * replaces it on parentLayout, vehicleNameText and zoneCountText, so only zoneLayout keeps
     * this handler.
     */
    public class GeoZoneVehicleViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        CustomFontBoldTextView vehicleNameText;
        CustomFontTextView zoneCountText;
        LinearLayout parentLayout, zoneLayout;

        public GeoZoneVehicleViewHolder(View itemView) {
            super(itemView);

            vehicleNameText = (CustomFontBoldTextView) itemView.findViewById(R.id.vehiclename);
            zoneCountText = (CustomFontTextView) itemView.findViewById(R.id.geozonecounttext);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parentlayout);
            zoneLayout = (LinearLayout) itemView.findViewById(R.id.geozonelayout);

            vehicleNameText.setOnClickListener(this);
            zoneCountText.setOnClickListener(this);
            parentLayout.setOnClickListener(this);
            zoneLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
