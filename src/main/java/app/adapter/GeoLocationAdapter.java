/*
 * Renders account records as geozone rows with alternating background shades, an address title and
 * latitude and longitude labels parsed from the record's user name text. Tapping a row's layout
 * forwards its adapter position to the click listener. Each holder is set as the tag of its child
 * views so code holding any of those views can reach the holder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.model.AccountInfo;
import app.listener.ItemClickListener;

import com.wabco.eicher.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GeoLocationAdapter
        extends RecyclerView.Adapter<GeoLocationAdapter.GeoLocationViewHolder> {


    private Context context;
    private ItemClickListener listener;
    /**
     * The constructor replaces this initial list with the caller's list, which is then shared with
     * the caller.
     */
    ArrayList<AccountInfo> items = new ArrayList<AccountInfo>();

    public GeoLocationAdapter(Context context, ItemClickListener listener, ArrayList<AccountInfo> items) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GeoLocationAdapter.GeoLocationViewHolder holder, int position) {
        if (holder instanceof GeoLocationViewHolder) {
            // A non-recyclable holder is not reused for another position, so labels left untouched
            // when parsing fails cannot show a previous row's coordinates; the cost is a new
            // holder for each row.
            holder.setIsRecyclable(false);
            // Position 0 gets light_red_bg1, 1 gets light_red_bg2, 2 gets light_red_bg1 again,
            // giving striped rows.
            if (position % 2 != 0) {//odd
                holder.zoneLayout.setBackgroundColor(context.getResources().getColor(R.color.light_red_bg2));
            } else {//even
                holder.zoneLayout.setBackgroundColor(context.getResources().getColor(R.color.light_red_bg1));
            }
            holder.zoneName.setText(items.get(position).getAddress());
            // The user name text is read as "lat,lng": "12.3456789,77.1" shows "Latitude:
            // 12.34568" and "Longitude: 77.10000", and "0.5,1" shows "Latitude: .50000" because
            // the pattern allows no leading digit.
            String[] latitudeSplit = items.get(position).getUserName().split(",");
            // split never returns null; the length check needs text after a comma, and "12.3,"
            // yields one piece because trailing empty strings are dropped, so that row keeps its
            // layout's default labels.
            if (latitudeSplit != null && latitudeSplit.length > 1) {
                try {
                    if (latitudeSplit[0] != null && latitudeSplit[1] != null && !latitudeSplit[0].equalsIgnoreCase("")
                            && !latitudeSplit[1].equalsIgnoreCase("")) {
                        double latitude = Double.valueOf(latitudeSplit[0]);
                        double longitude = Double.valueOf(latitudeSplit[1]);
                        DecimalFormat df = new DecimalFormat("#.00000");
                        holder.latitudeText.setText("Latitude: " + df.format(latitude));
                        holder.longitudeText.setText("Longitude: " + df.format(longitude));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public GeoLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_assign_geozone_list, parent, false);
        GeoLocationViewHolder geoLocationViewHolder = new GeoLocationViewHolder(v);
        // Tagging each child with its holder lets any of them be mapped back to the row's holder.
        geoLocationViewHolder.mapImage.setTag(geoLocationViewHolder);
        geoLocationViewHolder.zoneName.setTag(geoLocationViewHolder);
        geoLocationViewHolder.latitudeText.setTag(geoLocationViewHolder);
        geoLocationViewHolder.longitudeText.setTag(geoLocationViewHolder);
        geoLocationViewHolder.zoneLayout.setTag(geoLocationViewHolder);
        return geoLocationViewHolder;
    }

    public class GeoLocationViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        ImageView mapImage;
        TextView zoneName, latitudeText, longitudeText;
        LinearLayout zoneLayout;

        public GeoLocationViewHolder(View itemView) {
            super(itemView);
            mapImage = (ImageView) itemView.findViewById(R.id.mapimage);
            zoneName = (TextView) itemView.findViewById(R.id.geozonename);
            latitudeText = (TextView) itemView.findViewById(R.id.geoLatitude);
            longitudeText = (TextView) itemView.findViewById(R.id.geoLongtitude);
            zoneLayout = (LinearLayout) itemView.findViewById(R.id.geozonelistlayout);
            zoneLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Can be RecyclerView.NO_POSITION (-1) if the holder is being removed; the listener
            // gets that value unchanged.
            int position = getAdapterPosition();
            listener.onItemClick(v, position);
        }
    }
}
