/*
 * Shows a RecyclerView list of text entries, each split on whitespace into a date label and a time
 * label. Taps on a row's date text or its row layout are sent, with the adapter position, to the
 * listener's onItemLongClick.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemLongClickListener;

import com.wabco.eicher.R;

import java.util.ArrayList;

public class CanDataAdapter extends RecyclerView.Adapter<CanDataAdapter.CanDataViewHolder> {
    private Context context;
    private ItemLongClickListener listener;
    /**
     * Each entry needs at least two whitespace-separated tokens: "X Y" shows "Date : X" and "Time
     * : Y", while a single-token entry throws ArrayIndexOutOfBoundsException when bound.
     */
    private ArrayList<String> items;


    public CanDataAdapter(Context context, ItemLongClickListener listener,
                          ArrayList<String> items) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CanDataAdapter.CanDataViewHolder holder, int position) {
        if (holder instanceof CanDataViewHolder) {
            // "\\s+" treats any run of spaces or tabs as one separator; tokens after the second
            // are not shown, and leading whitespace yields an empty first token.
            String[] split = items.get(position).split("\\s+");
            holder.dateText.setText("Date : " + split[0]);
            holder.timeText.setText("Time : " + split[1]);
        }
    }


    @Override
    public CanDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context)
                .inflate(R.layout.adapter_can_data_list_item, parent, false);
        return new CanDataViewHolder(v);
    }


    public class CanDataViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView dateText, timeText;
        RelativeLayout parentLayout;

        public CanDataViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.can_date_id);
            timeText = (TextView) itemView.findViewById(R.id.can_time_id);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parentlayout);

            dateText.setOnClickListener(this);
            parentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Can be RecyclerView.NO_POSITION (-1) while the holder is being removed or rebound;
            // the listener receives that value as is.
            int pos = getAdapterPosition();
            listener.onItemLongClick(v, pos);

        }
    }
}
