/*
 * Shows the organisations the user can open and checks for a newer app version. Each onResume
 * calls refreshData, which, when online, starts loader 117 for the org list and loader 127 for the
 * version; both answer through onResponse, keyed by those ids. For user role ids 12, 13 and 14 the
 * orgs are grouped under parent orgs in an expandable list, and for other roles they fill orgList,
 * shown flat in a RecyclerView. onItemMoved reads orgList by position, saves the chosen org in
 * preferences and opens LandingActivity.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OrgExpandableListAdapter;
import app.adapter.OrgRecyclerAdapter;
import app.callback.ApiResponseListener;
import app.callback.ViewPositionListener;
import app.api.loader.OrgListLoader;
import app.api.loader.VersionCheckLoader;
import app.manager.ManagerRegistry;
import api.model.ApiResponse;
import api.model.TripRecord;
import util.ToastUtils;

import com.wabco.eicher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class to create Org list with expandable list
 */

public class CyleroOrgLanding extends LandingActivity2 implements ApiResponseListener, ViewPositionListener {
	private RecyclerView orgRecyclerView;
	private ImageView logoutButton;
	private ExpandableListView orgExpandableList;
	private Context context;
	private RecyclerView.LayoutManager layoutManager;
	private Toolbar toolbar;
	private TextView userNameView;
	/**
	 * Holds the flat list for non-grouping roles; it is cleared at the start of each parse, filled
	 * in parseOrgList, handed to OrgRecyclerAdapter and indexed by onItemMoved.
	 */
	private ArrayList<TripRecord> orgList = new ArrayList<>();

	@Override
	public void onError(int id, String error) {

	}

	@Override
	public void setErrorListener(ApiResponse errorResponse) {

	}

	@Override
	public void onBackPressed() {
		// Back goes to showExitDialog instead of the default finish.
		showExitDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_org_landing_layout);
		context=this;
		bindViews();
	}

	private void initOrgLoader(){
		showProgressDialog();
		// With no loader 117 yet, initLoader creates one; otherwise restartLoader drops the old
		// one, so every call fetches the list again instead of reusing a cached result.
		if(LoaderManager.getInstance(this).getLoader(117) == null){
			LoaderManager.getInstance(this).initLoader(117 ,null, new OrgListLoader(this,this));
		}else {
			LoaderManager.getInstance(this).restartLoader(117 ,null, new OrgListLoader(this,this));
		}
	}

	private void bindViews() {
		orgRecyclerView =  findViewById(R.id.org_list_land_rv);
		logoutButton =  findViewById(R.id.logout);
		userNameView =  findViewById(R.id.user);
		orgExpandableList =  findViewById(R.id.org_exp_list);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		// The toolbar and the user name view show the stored parentorgname in upper case;
		// userNameView must already be bound, as it is just above.
		setupToolbar(ManagerRegistry.getInstance().getPreferencesManager(getApplicationContext()).getString("parentorgname").toUpperCase());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means coming back from LandingActivity refetches the orgs and
		// repeats the version check.
		refreshData();
	}

	@Override
	public void onResponse(int loaderID, byte[] responseBytes) {
		switch (loaderID) {
			case 117:
				dismissProgressDialog();
				String response=new String(responseBytes);
				System.out.println("Org listr"+response);
				parseOrgList(response);
				break;
			case 127:
				try {
					dismissProgressDialog();

					String responseStr = new String(responseBytes);
					Log.i("RESPONSE", responseStr);

					// The reply must be a JSON object with a version string; a parse failure or
					// missing key lands in the outer catch and is only logged.
					org.json.JSONObject object = new org.json.JSONObject(responseStr);
					String versionCode = object.getString("version");

					try {
						PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						String version = packageInfo.versionName;

						// The update dialog appears only when compareVersions(installed, server)
						// is below zero; zero or a positive result does nothing.
						if((compareVersions(version,versionCode)<0)) {
							showUpdateDialog();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}catch (Exception e){
					Log.e("EXCEPTION",e.toString());
				}
				break;
		}
	}

	/**
	 * Builds either the flat list or the grouped list from the JSON reply and shows the matching
	 * view while hiding the other.
	 */
	private void parseOrgList(String response) {
		try {
			dismissProgressDialog();

			// Clearing first stops a repeated load from appending a second copy of each org.
			orgList.clear();
			org.json.JSONObject jObject = new org.json.JSONObject(response);
			List<TripRecord> groupHeader = new ArrayList<>();
			List<TripRecord> groupChildren = new ArrayList<>();
			HashMap<TripRecord,List<TripRecord>> groupMap = new HashMap<>();
			if(jObject.getString("status").equalsIgnoreCase("success")){
				org.json.JSONArray resultArray = jObject.getJSONArray("result");
				for(int i=0;i<resultArray.length();i++){
					org.json.JSONObject o = resultArray.getJSONObject(i);

					// In the grouping roles, an entry with orgtype 1 is a child carrying its
					// vehicle counts and parent, and any other entry becomes a header with all
					// counts set to 0.
					if(ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("13") ||
							ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("12") ||
							ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("14") ) {
						if (o.has("orgtype") && o.getString("orgtype").equalsIgnoreCase("1")) {
							TripRecord record = new TripRecord(o.getString("orgid"), o.getString("orgname"), o.getString("moving")
									, o.getString("idle"), o.getString("notconnected"), o.getString("stop"), o.getString("totalvehicles"));
							record.setParentOrgId(o.getString("parentOrgid"));
							record.setParentOrgName(o.getString("parentOrgName"));
							groupChildren.add(record);

						} else {
							groupHeader.add(new TripRecord(o.getString("orgid"), o.getString("orgname"), "0"
									, "0", "0", "0", "0"));
						}
					}
					else {

						// Other roles keep every entry, whatever its orgtype, as one flat row.
						TripRecord trip=new TripRecord(o.getString("orgid"), o.getString("orgname"), o.getString("moving")
								, o.getString("idle"), o.getString("notconnected"), o.getString("stop"), o.getString("totalvehicles"));

						orgList.add(trip);
					}
				}

				if(!ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("12") &&
						!ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("13") &&
						!ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("14")){

					// ORG_LIST_COUNT is written only when more than one org came back; with one or
					// none the earlier stored value is left as it is.
					if (orgList.size()>1)
						ManagerRegistry.getInstance().getPreferencesManager(context).putString("ORG_LIST_COUNT","2");

					setupRecyclerView();
					orgExpandableList.setVisibility(View.GONE);
					orgRecyclerView.setVisibility(View.VISIBLE);
					return;
				}
				else {
					// Each header collects, ignoring case, the children whose parentOrgId equals
					// its id; children with a null parent id join no header here.
					for (TripRecord groupName : groupHeader) {
						List<TripRecord> child = new ArrayList<>();

						for (TripRecord childName : groupChildren) {
							if(childName.getParentOrgId()!=null) {
								if (groupName.getId().equalsIgnoreCase(childName.getParentOrgId())) {
										child.add(childName);
								}
							}
						}
						groupMap.put(groupName, child);
					}
				}
				List<TripRecord> alternateList = new ArrayList<>();
				List<String> alternateGroups = new ArrayList<>();

				for(TripRecord groupName : groupMap.keySet()){
					alternateGroups.add(groupName.getId());
				}

				// children whose parent org is not among the group headers
				for(TripRecord childName : groupChildren){
					if(!alternateGroups.contains(childName.getParentOrgId())) {
						alternateList.add(childName);
					}
				}

				// All leftover children go into one extra group named after the first leftover's
				// parent; for example, leftovers with parents A and B both appear under A.
				if(alternateList.size()>0) {
					TripRecord alternateRecord = new TripRecord(alternateList.get(0).getParentOrgId(), alternateList.get(0).getParentOrgName(), "0", "0", "0", "0", "0");
					groupMap.put(alternateRecord, alternateList);
					groupHeader.add(alternateRecord);
				}

				// Iterating over a copy of the keys lets the loop remove entries from groupMap
				// without a ConcurrentModificationException.
				ArrayList<TripRecord> headerArray = new ArrayList<>();
				headerArray.addAll(groupMap.keySet());

				for(int i = 0;i<headerArray.size();i++) {

					// A header with no children is dropped from both groupHeader and groupMap, so
					// the adapter only gets groups that have rows.
					if (groupMap.get(headerArray.get(i)).size()==0){
						groupHeader.remove(headerArray.get(i));
						groupMap.remove(headerArray.get(i));
					}
				}

				// With no group left, the method returns before any view changes, so whatever was
				// shown before stays.
				if (groupMap.size()<=0)
					return;


				OrgExpandableListAdapter orgListAdapter = new OrgExpandableListAdapter(context, groupHeader,
						groupMap);

				orgExpandableList.setAdapter(orgListAdapter);


				for(int i=0;i <groupHeader.size();i++){
					orgExpandableList.expandGroup(i);
				}

				orgExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
												View v, int groupPosition, long id) {

						// Returning true consumes the click, so tapping a header never collapses
						// or expands its group; every group stays as expanded above.
						return true;

					}
				});
				orgExpandableList.setVisibility(View.VISIBLE);
				orgRecyclerView.setVisibility(View.GONE);

			}
		} catch (org.json.JSONException e) {
			// A JSON error is only logged; orgList may then hold the entries parsed before the
			// failure, while the views are not updated.
			e.printStackTrace();
		}
	}

	@Override
	public void onItemMoved(View view, int fromPosition, int toPosition) {
		// toPosition indexes orgList, which is filled only for the flat-list roles. getTotalVehicles must
		// hold an integer string, or parseInt throws NumberFormatException.
		int count = Integer.parseInt(orgList.get(toPosition).getTotalVehicles());

		// Only an org with at least one vehicle opens LandingActivity; zero or a negative count
		// shows the no-vehicle toast.
		if(count>0) {
			// Position, org id and org name are saved to preferences before the activity starts,
			// so later screens read the chosen org from there.
			ManagerRegistry.getInstance().getPreferencesManager(this).putInt("position", toPosition);
			ManagerRegistry.getInstance().getPreferencesManager(this).putString("orgidvalue",orgList.get(toPosition).getId());
			ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("no_back",false);
			Intent intent = new Intent(this, LandingActivity.class);
			Bundle args = new Bundle();
			// transport_menu is passed as the string true, not as a boolean.
			args.putString("transport_menu", "true");
			args.putString("transport_name",  orgList.get(toPosition).getName());
			ManagerRegistry.getInstance().getPreferencesManager(this).putString("childorgname",orgList.get(toPosition).getName());
			intent.putExtras(args);
			startActivity(intent);
		}
		else{
			ToastUtils.showToast(this,this,getResources().getString(R.string.no_vehicle_found));
		}
	}

	public void initVersionLoader(){
		showProgressDialog();
		// Same init-or-restart pattern as initOrgLoader, with id 127 so onResponse routes the
		// reply to the version branch.
		if(LoaderManager.getInstance(this).getLoader(127) == null){
			LoaderManager.getInstance(this).initLoader(127,null, new VersionCheckLoader(this,this));
		}else {
			LoaderManager.getInstance(this).restartLoader(127,null, new VersionCheckLoader(this,this));
		}
	}

	public void setupToolbar(String title) {

		try {
			// Below API 21 nothing here runs, so neither the toolbar nor the user name view gets
			// the title.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				toolbar =  findViewById(R.id.toolbar);
				toolbar.setTitle(title);
				userNameView.setText(title);
				toolbar.setLogo(null);
				if(ManagerRegistry.getInstance().getPreferencesManager(this).getBoolean("no_back")) {
					toolbar.setNavigationIcon(null);
				}
				else {
					toolbar.setNavigationIcon(null);
				}
				setSupportActionBar(toolbar);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CyleroOrgLanding.this.finish();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setupRecyclerView(){

		layoutManager = new LinearLayoutManager(this);
		orgRecyclerView.setLayoutManager(layoutManager);
		orgRecyclerView.setHasFixedSize(true);
		orgRecyclerView.setSystemUiVisibility(View.VISIBLE);
		OrgRecyclerAdapter adapter = new OrgRecyclerAdapter(this, orgList);
		orgRecyclerView.setAdapter(adapter);
	}

	public void refreshData(){
		// Offline, neither loader starts and only the offline dialog is shown.
		if (ManagerRegistry.getInstance().getNetworkMonitor(this).isConnected()){
			initOrgLoader();
			initVersionLoader();
		} else{
			showOfflineDialog(this);
		}
	}
}
