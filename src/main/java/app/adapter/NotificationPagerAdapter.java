package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylero.android.app.viewer.activities.NotificationListActivity;
import com.wabco.eicher.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Adapter that shows one row per notification message plus one trailing "see all" row, which opens
 * NotificationListActivity.
 */
public class NotificationPagerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<JSONObject> notifications;
    private String tag = "NOTIFICATION PAGER ADAPTER";

    public NotificationPagerAdapter(Context context, List<JSONObject> notifications) {
        this.context = context;
        this.notifications = notifications;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        //Total no of notifications + see all option should be visible for swiping
        return notifications.size() + 1;

    }

    /**
     * Valid only for i below notifications.size(); the trailing "see all" position has no record
     * behind it.
     */
    @Override
    public Object getItem(int i) {
        return notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Overriding this method as different type of views are supported in our listview
     */
    @Override
    public int getItemViewType(int position) {

        //Show see all option for positions greater than the number of notifications
        if (position >= notifications.size())
            //See all option position
            return 1;
        else
            //Normal notification position
            return 0;

    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        TextView t = null;
        // A "see all" row is set up only when inflated, and a recycled one is returned unchanged.
        // A message row, recycled or not, gets the message of its position. The framework
        // recycles within a view type, since getViewTypeCount declares two.
        if (convertView == null || getItemViewType(pos) == 0) {
            if (getItemViewType(pos) == 1) {
                convertView = inflater.inflate(R.layout.notify_see_all, null);
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.whole_layout);
                TextView notiShow = (TextView) convertView.findViewById(R.id.notify_full);
                // Adds the underline flag while keeping the existing paint flags.
                notiShow.setPaintFlags(notiShow.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent notificationIntent = new Intent(context, NotificationListActivity.class);
                        context.startActivity(notificationIntent);
                    }
                });
            } else {
                if (convertView == null) convertView = inflater.inflate(R.layout.adapter_notification_list_item, null);
                t = (TextView) convertView.findViewById(R.id.noti_content_tv_id);
                // A record without "message" is logged and the row's text is left as it was.
                try {
                    t.setText(((JSONObject) getItem(pos)).getString("message"));
                } catch (Exception e) {
                    Log.e(tag, "JSON EXCEPTION NOTIFY ADAPATER " + e.toString());
                }
            }
        }

        return convertView;

    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1).
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
