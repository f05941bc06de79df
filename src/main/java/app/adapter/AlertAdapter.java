/*
 * Backs a list widget with alert records, one row per alert showing its date, id, type and
 * position text. Rows are recycled through a holder stored as each view's tag, so child lookups
 * happen only when a row is first inflated. Tapping a row's location icon splits the position text
 * and passes latitude and longitude to the owning fragment's showAddressDialog. A new list can be
 * swapped in later through setAlerts, which refreshes the widget.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.alerts.ui.AlertsFragment;
import api.model.AlertItem;

import com.wabco.eicher.R;

import java.util.List;

public class AlertAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Used by reference and must not be null, since getCount calls size() on it during the first
     * layout pass.
     */
    private List<AlertItem> alerts;
    private AlertsFragment listener;

    public AlertAdapter(Context ctx, List<AlertItem> alerts, AlertsFragment listener) {
        this.context = ctx;
        this.alerts=alerts;
        this.listener=listener;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Replaces the backing list and calls notifyDataSetChanged so the widget asks again for count
     * and rows; edits made to the list in place need the same notification.
     */
    public void setAlerts(List<AlertItem> alerts){
        this.alerts=alerts;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Object getItem(int position) {
        return alerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id does not follow its alert when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        AlertViewHolder holder = null;
        // A null view means no recycled row is available, so the layout is inflated and its
        // children are looked up once and cached in the holder tag; later calls read the tag and
        // skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.alert_adapter_layout, null);
            holder = new AlertViewHolder();
            holder.dateText = (TextView) view.findViewById(R.id.date_text);
            holder.alertIdText = (TextView) view.findViewById(R.id.alertid_text);
            holder.alertTypeText = (TextView) view.findViewById(R.id.alerttype_text);
            holder.latLngText = (TextView) view.findViewById(R.id.latlng_text);
            holder.locationIcon = (ImageView) view.findViewById(R.id.location);

            view.setTag(holder);
        } else {
            holder = (AlertViewHolder) view.getTag();
        }


        final AlertItem alert = alerts.get(position);
        holder.dateText.setText(alert.getDate());
        holder.alertIdText.setText(alert.getAlertId());
        holder.alertTypeText.setText(alert.getAlertType());
        holder.latLngText.setText(alert.getLatLng());

        // A new listener is set on every bind so the captured alert is the one at this row's
        // current position, replacing the listener left from the row's previous use.
        holder.locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // latLng is read as "lat,lng", e.g. "12.9,77.6" passes "12.9" and "77.6". Null or
                // text without a comma (empty, or "null" for a missing position) makes the tap do nothing.
                if(alert.getLatLng()!=null && alert.getLatLng().contains(",")){
                    String[] latLng = alert.getLatLng().split(",");
                    // Only the first two pieces are used, so "1,2,3" passes "1" and "2"; the
                    // values go on as strings, not parsed numbers.
                    listener.showAddressDialog(latLng[0],latLng[1]);
                }
            }
        });
        return view;
    }


    public class AlertViewHolder{
        public TextView dateText,alertIdText,alertTypeText,latLngText;
        public ImageView locationIcon;
    }

}
