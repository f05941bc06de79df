/*
 * Shows a flat list of TripRecord entries with the same row layout and text format as the
 * expandable org list, and reports taps back to the hosting context. The constructor casts that
 * context to ViewPositionListener, so building the adapter from a context that does not implement
 * it throws ClassCastException. Each holder sets its typeface and click handling once, when
 * created. onBindViewHolder only fills in the text for a position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wabco.eicher.R;

import java.util.ArrayList;

import api.model.TripRecord;
import app.callback.ViewPositionListener;

public class OrgRecyclerAdapter extends RecyclerView.Adapter<OrgRecyclerAdapter.OrgViewHolder> {

    Context context;
    Typeface typeface;
    /**
     * Replaced in the constructor by the caller's list, which is held by reference, so later
     * changes to that list show once the adapter is notified.
     */
    ArrayList<TripRecord> items = new ArrayList<>();
    ViewPositionListener listener;

    public OrgRecyclerAdapter(Context context, ArrayList<TripRecord> filteredValues) {
        this.context = context;
        this.items = filteredValues;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");
        listener = (ViewPositionListener) context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(OrgViewHolder holder, int position) {

        if (holder instanceof OrgViewHolder) {

            holder.orgNameText.setText(items.get(position).getName());
            // Same row format as OrgExpandableListAdapter: a total of "12" shows "Total Vehicles : 12",
            // and each other field is wrapped as "( value )".
            holder.totalCarsText.setText("Total Vehicles : " + items.get(position).getTotalVehicles());
            holder.movingText.setText("( " + items.get(position).getMovingCount() + " )");
            holder.idleText.setText("( " + items.get(position).getIdleCount() + " )");
            holder.stopText.setText("( " + items.get(position).getStopCount() + " )");
            holder.notConnectedText.setText("( " + items.get(position).getNotConnectedCount() + " )");
        }
    }

    @Override
    public OrgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_org_list_item, parent, false);
        return new OrgViewHolder(view);
    }

    /**
     * The holder itself is the click listener for both containers, so one onClick serves the row
     * and reads the row's position at tap time.
     */
    class OrgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView orgNameText;
        TextView totalCarsText;
        TextView movingText;
        TextView idleText;
        TextView stopText;
        TextView notConnectedText;
        LinearLayout container;
        RelativeLayout relativeContainer;

        public OrgViewHolder(View itemView) {
            super(itemView);

            orgNameText = (TextView) itemView.findViewById(R.id.org_land_adap_org_name_tv);
            totalCarsText = (TextView) itemView.findViewById(R.id.org_land_adap_total_cars_tv);
            movingText = (TextView) itemView.findViewById(R.id.org_land_adap_moving_tv);
            idleText = (TextView) itemView.findViewById(R.id.org_land_adap_idle_tv);
            stopText = (TextView) itemView.findViewById(R.id.org_land_adap_stop_tv);
            notConnectedText = (TextView) itemView.findViewById(R.id.org_land_adap_not_connected_tv);
            container = (LinearLayout) itemView.findViewById(R.id.org_land_lin_layout);
            relativeContainer = (RelativeLayout) itemView.findViewById(R.id.org_land_rel_layout);

            totalCarsText.setTypeface(typeface);
            movingText.setTypeface(typeface);
            idleText.setTypeface(typeface);
            stopText.setTypeface(typeface);
            notConnectedText.setTypeface(typeface);

            container.setOnClickListener(this);
            relativeContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.org_land_rel_layout:
                case R.id.org_land_lin_layout: {

                    // getAdapterPosition gives the row's current position in the adapter, which
                    // can differ from its bind-time position after data changes. It is
                    // RecyclerView.NO_POSITION (-1) while the row is being removed or a data
                    // change is pending layout, and that value is passed on as it is.
                    int position = getAdapterPosition();
                    Log.e("Position", ">>>>>>>>>>" + position);
                    // The listener gets the tapped view, 0, and the tapped row's position.
                    listener.onItemMoved(v, 0, position);

                }

            }

        }
    }
}
