/*
 * Shows vehicle entries as rows with a name and a status icon, highlights one selected row, and
 * reports taps to an ItemChangeListener along with the list currently shown. The constructor
 * copies the caller's vehicles into a full list and a shown list. replaceItems swaps only the
 * shown list, which is the one getItemCount and onBindViewHolder read. Each bind styles a row in
 * three passes: a look by status, an override for the selected row, and a reset for unselected
 * rows that depends on the static MapViewFragment.currentFilter. setSelectedPosition changes which
 * row gets the second pass.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylero.android.app.viewer.views.RelativeLayoutRipple;
import com.wabco.eicher.R;

import java.util.ArrayList;

import api.model.VehicleInfo;
import app.alerts.ui.MapViewFragment;
import app.listener.ItemChangeListener;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {

    private ArrayList<VehicleInfo> items = new ArrayList<>();
    /**
     * The list rows are drawn from. It is this adapter's own copy, so clearing it in replaceItems
     * leaves the caller's lists untouched.
     */
    private ArrayList<VehicleInfo> filteredItems = new ArrayList<>();
    private Context context;
    private ItemChangeListener listener;
    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until told
     * otherwise. setSelectedPosition can store -2, which matches no row.
     */
    private int selectedPosition = 0;

    public VehicleListAdapter( Context context, ItemChangeListener vehicleListListener, ArrayList<VehicleInfo> vehicleArrayList) {

        items.addAll(vehicleArrayList);

        this.context = context;
        this.listener = vehicleListListener;

        filteredItems.addAll(items);

    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(final VehicleViewHolder holder, final int position) {
        if (holder instanceof VehicleViewHolder) {

            VehicleInfo currentVehicle = filteredItems.get(position);

            // getStatus must not return null, since equals is called on it. Each branch resets
            // padding, text colour and background, because a recycled holder may still carry the
            // "All" styling.
            if (currentVehicle.getStatus().equals("Moving")) {
                holder.nameText.setPadding(0, 0, 0, 0);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                holder.nameText.setBackgroundResource(0);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.mipmap.moving_car_enable_ic);

            } else if(currentVehicle.getStatus().equals("4") || currentVehicle.getStatus().equals("Offline")){
                holder.nameText.setPadding(0, 0, 0, 0);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.mipmap.offline_car_enable_ic);
                holder.nameText.setBackgroundResource(0);
            }else if (currentVehicle.getStatus().equals("Stop")) {
                holder.nameText.setPadding(0, 0, 0, 0);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.mipmap.stop_car_enable_ic);
                holder.nameText.setBackgroundResource(0);
            } else if (currentVehicle.getStatus().equals("Idle")) {
                holder.nameText.setPadding(0, 0, 0, 0);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.mipmap.idle_car_enable_ic);
                holder.nameText.setBackgroundResource(0);
            } else if (currentVehicle.getStatus().equals("Ready to move")) {
                holder.nameText.setPadding(0, 0, 0, 0);
                holder.iconView.setImageResource(R.mipmap.moving_car_enable_ic);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.nameText.setBackgroundResource(0);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            } else if (currentVehicle.getStatus().equalsIgnoreCase("All")) {
                holder.iconView.setVisibility(View.GONE);
                holder.nameText.setPadding(10, 25, 0, 0);
                holder.nameText.setBackgroundResource(R.drawable.round_bg_lyt_with_accent_clr);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            }

            // The selected row repeats the status styling and adds a coloured circle behind the
            // icon. It is green for "Moving" and "Ready to move", grey for "4" and "Offline", red
            // for "Stop", and light blue for "Idle".
            if (selectedPosition == position) {
                if (currentVehicle.getStatus().equals("Moving")) {
                    holder.nameText.setPadding(0, 0, 0, 0);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                    holder.nameText.setBackgroundResource(0);
                    holder.iconView.setImageResource(R.mipmap.moving_car_enable_ic);
                    holder.iconView.setBackgroundResource(R.drawable.full_green_circle);
                } else if (currentVehicle.getStatus().equals("4") || currentVehicle.getStatus().equals("Offline")) {
                    holder.nameText.setPadding(0, 0, 0, 0);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                    holder.nameText.setBackgroundResource(0);
                    holder.iconView.setImageResource(R.mipmap.offline_car_enable_ic);
                    holder.iconView.setBackgroundResource(R.drawable.full_grey_circle);
                } else if (currentVehicle.getStatus().equals("Stop")) {
                    holder.nameText.setPadding(0, 0, 0, 0);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                    holder.nameText.setBackgroundResource(0);
                    holder.iconView.setImageResource(R.mipmap.stop_car_enable_ic);
                    holder.iconView.setBackgroundResource(R.drawable.full_red_circle);
                } else if (currentVehicle.getStatus().equals("Idle")) {
                    holder.nameText.setPadding(0, 0, 0, 0);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                    holder.nameText.setBackgroundResource(0);
                    holder.iconView.setImageResource(R.mipmap.idle_car_enable_ic);
                    holder.iconView.setBackgroundResource(R.drawable.full_light_blue_circle);
                } else if (currentVehicle.getStatus().equals("Ready to move")) {
                    holder.nameText.setPadding(0, 0, 0, 0);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                    holder.iconView.setImageResource(R.mipmap.moving_car_enable_ic);
                    holder.iconView.setBackgroundResource(R.drawable.full_green_circle);
                    holder.nameText.setBackgroundResource(0);
                } else if (currentVehicle.getStatus().equals("All")) {
                    holder.iconView.setVisibility(View.GONE);
                    holder.nameText.setPadding(25, 25, 25, 25);
                    holder.nameText.setBackgroundResource(R.drawable.round_bg_lyt_with_accent_clr);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
                }

                ScaleAnimation growAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                growAnimation.setDuration(500);
                growAnimation.setStartOffset(1000);
                growAnimation.setRepeatCount(Animation.INFINITE);
                growAnimation.setInterpolator(new OvershootInterpolator());
            }

            // Unselected rows clear any icon circle left from an earlier selection. When the
            // shared filter is "All", row 0 is treated as the "All" entry and gets black text with
            // no background. Under any other filter, row 0 gets that look only if its own status
            // is "All".
            if(selectedPosition!=position){
                if (MapViewFragment.currentFilter.equalsIgnoreCase("All")) {
                    if(position==0){
                        /***If selected filter is all and position is 0 then set padding for the 'All' item**/
                        holder.nameText.setPadding(25, 25, 25, 25);
                        holder.iconView.setVisibility(View.GONE);
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                        holder.nameText.setBackgroundResource(0);
                    }else{
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.iconView.setBackgroundResource(0);
                    }
                } else {
                    if(position==0&&currentVehicle.getStatus().equalsIgnoreCase("All")){
                        /***If selected filter is other than 'all', position is 0 and status is 'ALL' then set padding for the 'All' item**/
                        holder.nameText.setPadding(25, 25, 25, 25);
                        holder.iconView.setVisibility(View.GONE);
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                        holder.nameText.setBackgroundResource(0);
                    }else{
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.iconView.setBackgroundResource(0);
                    }
                }

            }

            holder.nameText.setText(currentVehicle.getName());
            // The click reports the position captured at this bind, null for the middle argument,
            // and the shown list itself rather than a copy.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemChanged(position, null, filteredItems);
                }
            });

        }
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_item_extended_gallery, parent, false);
        return new VehicleViewHolder(view);
    }

    /**
     * The shown list is cleared before copying. filteredValues must therefore not be the list
     * handed to onItemChanged: that is this same list, and clearing it first would leave nothing
     * to copy.
     */
    public void replaceItems(ArrayList<VehicleInfo> filteredValues) {
        this.filteredItems.clear();
        filteredItems.addAll(filteredValues);
        notifyDataSetChanged();
    }

    /**
     * Any index other than -2 is stored, and every row is rebound so the highlight moves. -2 is
     * stored without a rebind, so rows already drawn keep their look until they next bind.
     */
    public void setSelectedPosition(int selectedIndex) {

        if (selectedIndex != -2) {
            this.selectedPosition = selectedIndex;
            notifyDataSetChanged();
        } else {
            this.selectedPosition = -2;
        }

    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        ImageView iconView;
        RelativeLayoutRipple container;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.vehicle_name_tv_id);
            iconView = (ImageView) itemView.findViewById(R.id.image_view_id);
            container = (RelativeLayoutRipple) itemView.findViewById(R.id.landinroutlist);
            // The holder's own listener set here is replaced on each bind by the one set in
            // onBindViewHolder, which is what handles taps.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
