/*
 * Lists notifications stored in preferences under notify_data as a JSON array string. onCreate
 * sets up a vertical RecyclerView with a divider and the default item animator, then
 * loadNotifications parses the stored string into JSONObject items and hands them to a new
 * NotificationListAdapter. The back icon finishes the activity through onClick.
 */
package com.cylero.android.app.viewer.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NotificationListAdapter;
import app.manager.ManagerRegistry;

import com.wabco.eicher.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationListActivity extends Activity implements View.OnClickListener {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Reused across loads and cleared before each parse, so repeated calls do not duplicate
     * entries.
     */
    private List<JSONObject> notifications = new ArrayList<>();
    private NotificationListAdapter adapter;
    private JSONArray notifyArray;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);
        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.notification_list_recycle);
        backButton = (ImageView) findViewById(R.id.notify_list_back);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));

        backButton.setOnClickListener(this);

        loadNotifications();

    }

    /**
     * When notify_data is null, no adapter is set. When the string is malformed, the error is only
     * printed; items added before the failing element stay in the list, but no adapter is set.
     */
    public void loadNotifications() {
        try {
            if (ManagerRegistry.getInstance().getPreferencesManager(getApplicationContext()).getString("notify_data") != null) {
                if (notifications != null && notifications.size() > 0) {
                    notifications.clear();
                }

                notifyArray = new JSONArray(ManagerRegistry.getInstance().getPreferencesManager(getApplicationContext()).getString("notify_data"));
                if (notifyArray != null) {
                    for (int i = 0; i < notifyArray.length(); i++) {
                        notifications.add(notifyArray.getJSONObject(i));
                    }
                }
                // A new adapter is built and attached on each load rather than the existing one
                // being notified.
                adapter = new NotificationListAdapter(context, notifications);
                recyclerView.setAdapter(adapter);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.notify_list_back) {
            finish();
        }
    }
}
