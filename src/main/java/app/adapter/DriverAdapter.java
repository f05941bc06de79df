/*
 * Lists drivers from a public JSON array, one row per element showing its "driverName" string.
 * Callers fill or replace items directly, and the adapter never notifies itself, so they must call
 * notifyDataSetChanged afterwards.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wabco.eicher.R;

public class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.DriverViewHolder> {
    /**
     * Starts empty, so the count is zero until a caller fills it.
     */
    public org.json.JSONArray items = new org.json.JSONArray();

    public DriverAdapter(Context context) {
    }

    @Override
    public int getItemCount() {
        // One row per driver of items, showing the driver's name.
        return items.length();
    }

    @Override
    public void onBindViewHolder(DriverAdapter.DriverViewHolder holder, int position) {
        // Each element must be a JSON object, since optJSONObject returns null otherwise; a
        // missing "driverName" key shows an empty string.
        holder.nameText.setText(items.optJSONObject(position).optString("driverName"));
    }


    @Override
    public DriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_driver_master, parent, false);
        return new DriverViewHolder(v);
    }

    public class DriverViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public DriverViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.name_text);

        }
    }

}
