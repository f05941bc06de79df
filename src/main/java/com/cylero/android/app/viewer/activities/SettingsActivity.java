/*
 * Hosts SettingsFragment in a frame container under a toolbar. The fragment drives a progress
 * dialog through ListStateCallback: clearItems shows the dialog and refresh dismisses it. The list
 * callbacks hold no data: getItems returns null and isEmpty returns false.
 */
package com.cylero.android.app.viewer.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callback.ListStateCallback;
import app.dialogs.ProgressDialogFragment;
import app.alerts.ui.SettingsFragment;
import api.model.VehicleInfo;

import com.wabco.eicher.R;

import java.util.ArrayList;

public class SettingsActivity extends LandingActivity2 implements ListStateCallback
{

	private FrameLayout fragmentContainer;
	public Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		// The toolbar is looked up only on Lollipop and later; setupToolbar checks the same
		// version, so it never touches the field while it is null on older versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toolbar = (Toolbar) findViewById(R.id.tool_bar_id);
		}
		setupToolbar("SETTINGS");
		fragmentContainer = (FrameLayout)findViewById(R.id.fragment_layout);
		
		SettingsFragment fragment = new SettingsFragment();
		FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
		// The fragment goes into the container by its view id and replaces anything already there.
		fTransaction.replace(this.fragmentContainer.getId(),fragment);
		fTransaction.commit();
	}

	@Override
	public ArrayList<VehicleInfo> getItems()
	{
		return null;
	}

	@Override
	public void setItems(ArrayList<VehicleInfo> items)
	{

	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public void refresh()
	{
		dismissProgressDialog();
	}

	@Override
	public void clearItems()
	{
		showProgressDialog();
	}

	@Override
	public void showProgressDialog()
	{
		DialogFragment dialog = ProgressDialogFragment.newInstance();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The dialog is shown under the tag "DIALOG", the same tag dismissProgressDialog searches
		// for.
		dialog.show(fragmentManager, "DIALOG");
	}

	@Override
	public void dismissProgressDialog() {
		// The dismissal is posted to a Handler on the calling thread's looper instead of running
		// at once, so it happens after the current work finishes. If no fragment with the tag
		// exists by then, nothing happens.
		Handler loopHandler = new Handler();
		Runnable loopRunnable = new Runnable() {
			@Override
			public void run(){
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("DIALOG");
				if (fragment != null) {
					ProgressDialogFragment pf = (ProgressDialogFragment) fragment;
					pf.dismiss();
				}
			}
		};
		loopHandler.post(loopRunnable);
	}
	
	public void setupToolbar(String strTitle) {
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toolbar.setNavigationIcon(R.mipmap.ic_back);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

				toolbar.setTitleMargin(0,0,0,0);
			}
			toolbar.setTitle(strTitle);
			toolbar.setLogo(null);
			setSupportActionBar(toolbar);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					finish();
				}
			});
		}
	}

}
