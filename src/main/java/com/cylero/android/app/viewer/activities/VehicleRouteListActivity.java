/*
 * Lists a vehicle's track history passed in through the intent, in a vertical RecyclerView under a
 * toolbar with a back arrow. onCreate inflates the layout, and initViews wires up the list, the
 * toolbar title and, when the extra is present, either the adapter or the empty label.
 * HistoryAdapter inflates one row layout per entry, and each HistoryViewHolder finds the row's
 * text and image views when it is created.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wabco.eicher.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the "vehicle_track_history" entries from the intent, one row per JSONObject. A "no
 * history" label is shown when the list is empty.
 */
public class VehicleRouteListActivity extends LandingActivity2 {
	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private TextView noHistoryView;
	/**
	 * Read from the "vehicle_track_history" extra, and the adapter holds this same list reference.
	 */
	private ArrayList<JSONObject> trackHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_history_in_list);
		initViews();
	}

	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view_id);
		noHistoryView = (TextView) findViewById(R.id.nohistory);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
		}
		LinearLayoutManager linearLayoutVertical = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		// The list scrolls vertically, with the items in their original order rather than
		// reversed.
		recyclerView.setLayoutManager(linearLayoutVertical);

		setupToolbar("VEHICLE HISTORY");

		// Without this extra, neither the list nor the label is changed, so the layout's default
		// visibility stays. The cast assumes a serializable ArrayList of JSONObject.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("vehicle_track_history")){
			trackHistory = new ArrayList<>();
			trackHistory = (ArrayList<JSONObject>) getIntent().getSerializableExtra("vehicle_track_history");
			// An empty list shows the "no history" label; otherwise the label is hidden and the
			// adapter is attached.
			if( trackHistory.size() != 0 ){
				showProgressDialog();
				noHistoryView.setVisibility(View.GONE);

				HistoryAdapter historyAdapter = new HistoryAdapter(this, trackHistory);
				recyclerView.setAdapter(historyAdapter);
				dismissProgressDialog();

			}else{
				noHistoryView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Only acts on Lollipop and later, where it sets the title and a back arrow that finishes the
	 * activity; the title margin is cleared on N and later, and any exception is only printed.
	 */
	public void setupToolbar(String title) {
		try {
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
				toolbar = (Toolbar) findViewById(R.id.toolbar);
				toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
				if (currentapiVersion >= Build.VERSION_CODES.N) {
					toolbar.setTitleMargin(0, 0, 0, 0);
				}
				toolbar.setTitle(title);
				toolbar.setLogo(null);
				setSupportActionBar(toolbar);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VehicleRouteListActivity.this.finish();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

		Context context;
		/**
		 * The initial empty list is replaced by the constructor argument, and getItemCount reports
		 * that list's size.
		 */
		ArrayList<JSONObject> items = new ArrayList<>();

		public HistoryAdapter(Context context, ArrayList<JSONObject> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated against the parent without attaching, so RecyclerView can add the row
			// itself.
			View itemView = LayoutInflater.from(this.context).inflate(R.layout.adapter_vehicle_history_list_item, parent, false);
			return new HistoryViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(HistoryAdapter.HistoryViewHolder holder, int position) {

			JSONObject singleItem = items.get(position);

		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Looks up the row's address, ignition, date, status, actext, time and state image views
		 * once, when the holder is created.
		 */
		public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			public HistoryViewHolder(View itemView) {
				super(itemView);
				TextView address = (TextView)itemView.findViewById(R.id.addresstext_value);
				TextView ignitionTv = (TextView)itemView.findViewById(R.id.ignitiontext_value);
				TextView dateTv = (TextView)itemView.findViewById(R.id.datetext_value);
				TextView statusTv = (TextView)itemView.findViewById(R.id.status_text);
				TextView accTv = (TextView)itemView.findViewById(R.id.actext_value);
				ImageView itemStatusImg = (ImageView)itemView.findViewById(R.id.state_img_view_id);
				TextView onlyTimeTv = (TextView)itemView.findViewById(R.id.time_value);
			}

			@Override
			public void onClick(View v) {

			}
		}
	}
}
