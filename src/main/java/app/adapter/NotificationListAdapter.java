/*
 * Shows each JSON notification record as a list row with its "message" text, and opens the
 * notification detail screen when a row is tapped. onCreateViewHolder inflates a row, and the
 * holder looks up its text view and clickable parent layout once. onBindViewHolder then fills that
 * holder for a position. The list passed in is held by reference, so rows show whatever the
 * caller's list holds when they next bind.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylero.android.app.viewer.activities.NotificationDetail;
import com.wabco.eicher.R;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONException;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {

    private List<JSONObject> notifications;
    private Context context;


    public NotificationListAdapter(Context context, List<JSONObject> notifications) {
        this.notifications = notifications;
        this.context = context;
    }


    @Override
    public int getItemCount() {

        return notifications.size();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {

        if (holder instanceof NotificationViewHolder) {


            // A JSONException is printed and the row is left partly bound. With no "message" the
            // text is not set. With no "title" the text is set but the click listener is not
            // replaced, so a recycled row keeps its earlier one.
            try {
                JSONObject notification = notifications.get(position);
                holder.messageText.setText(notification.getString("message"));
                // The bundle is built at bind time, so a tap opens the detail with the "title" and
                // "message" values read here.
                final Bundle bundle = new Bundle();
                bundle.putString("notification_title", notification.getString("title"));
                bundle.putString("notification_message", notification.getString("message"));
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent notificationDetail = new Intent(context, NotificationDetail.class);
                        notificationDetail.putExtras(bundle);
                        context.startActivity(notificationDetail);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it; RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_notification_list_item, parent, false);
        return new NotificationViewHolder(view);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView messageText;
        RelativeLayout parentLayout;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.noti_content_tv_id);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parentlayout);

        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {


            }
        }
    }
}
