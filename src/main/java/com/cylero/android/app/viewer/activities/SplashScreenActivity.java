/*
 * Decides at launch whether the stored session is still valid and where to go next. It first
 * stores a messaging token, then compares the saved launch_time with the current time. Past the
 * relogin limit it logs out; otherwise it refreshes launch_time and, after a delay, opens the
 * login screen or a landing screen chosen from stored organisation values. A first launch with no
 * launch_time records the current time and navigates.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.manager.ManagerRegistry;
import util.ToastUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.wabco.eicher.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SplashScreenActivity extends LandingActivity2 {

	private int permissionRequestCode = 1000;
	private RelativeLayout splashLayout;
	private ImageView splashImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);

		ManagerRegistry.getInstance().setContext(getApplicationContext());

		splashLayout = (RelativeLayout) findViewById(R.id.splash_layout);
		splashImage = (ImageView) findViewById(R.id.imageView1);
		// For one specific package name the splash uses a background drawable and hides the image.
		if(getPackageName().equalsIgnoreCase("com.wabco.viewer")) {
			splashLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.splashscreen_bg));
			splashImage.setVisibility(View.GONE);
		}
		// Runs before the session check, so a token value is stored on every launch whatever the
		// outcome.
		registerPushToken();
		if (ManagerRegistry.getInstance().getPreferencesManager(this).getString("launch_time")!=null){
			String oldTime = ManagerRegistry.getInstance().getPreferencesManager(this).getString("launch_time");
			// This pattern must match the one used when launch_time is first written below; a
			// stored value in another format makes parse throw.
			SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
			try {
				Date oldDate = sdf.parse(oldTime);

				Calendar cal2 = Calendar.getInstance();
				Date currentDate = cal2.getTime();

				long difference = currentDate.getTime() -oldDate.getTime();
				// Integer division drops partial hours: 47 h 59 min gives 47 and passes the
				// 48-hour default, while exactly 48 h gives 48 and logs out.
				long hour = difference /(60*60*1000);

				// session lifetime in hours, 48 unless "relogin" is stored
				int reloginTime = 48;
				if(ManagerRegistry.getInstance().getPreferencesManager(this).getString("relogin")!=null) {
					// A non-numeric relogin value throws here. Like an unparsable launch_time, it
					// is only logged by the catch below, so the splash neither navigates nor logs
					// out.
					reloginTime = Integer.parseInt(ManagerRegistry.getInstance().getPreferencesManager(this).getString("relogin"));
				}
				if(hour >=reloginTime){
					ToastUtils.showToast(this,this,"Your login session has timed out. Please relogin to continue using application.");
					logout();
				}else{
					// Because launch_time is rewritten on each accepted launch, the limit counts
					// from the last launch, not from login.
					ManagerRegistry.getInstance().getPreferencesManager(this).putString("launch_time", sdf.format(cal2.getTime()));
					navigateToNextScreen();
				}
			}catch(Exception e){
				Log.e("SplashScreen", "Date Conversion "+e.toString());
			}
		}else{
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
			String time = sdf.format(cal.getTime());
			ManagerRegistry.getInstance().getPreferencesManager(this).putString("launch_time", time);
			navigateToNextScreen();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1000 is handled, and only the first grant result decides which message
		// is shown.
		if (requestCode == permissionRequestCode) {
			String message = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					? "Permission granted now you can read the contacts"
					: "Oops you just denied the permission";

			ToastUtils.showToast(this,this,message);
		}
	}

	/**
	 * After 3000 ms: if consent_form_flag is set, orgidvalue is cleared first, which forces the
	 * login screen. ORG_LIST_COUNT "1" opens LandingActivity and "2" opens CyleroOrgLanding.
	 */
	public void navigateToNextScreen() {


		Handler mHandler = new Handler();
		// Preferences are read inside the runnable, so values changed during the 3000 ms delay are
		// the ones used.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).getBoolean("consent_form_flag")){

					ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).putString("orgidvalue",null);
				}
				if((ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).getString("orgidvalue")) ==null) {
					Intent intent1 = new Intent(SplashScreenActivity.this, LoginActivity.class);
					startActivity(intent1);
				}else if((ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).getString("orgidvalue")) != null && (ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).getString("ORG_LIST_COUNT") != null)
						&& ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).getString("ORG_LIST_COUNT").equals("1")) {

					Bundle b = new Bundle();
					b.putString("trasport_menu", "false");
					Intent intent2 = new Intent(SplashScreenActivity.this, LandingActivity.class);
					intent2.putExtras(b);
					startActivity(intent2);
				}else if((ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).getString("orgidvalue")) != null && (ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).getString("ORG_LIST_COUNT") != null)
						&& ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).getString("ORG_LIST_COUNT").equals("2")) {
					// Both flags are stored as true before CyleroOrgLanding is started.
					ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).putBoolean("multiple_org", true);
					ManagerRegistry.getInstance().getPreferencesManager(SplashScreenActivity.this).putBoolean("no_back", true);
					Intent intent2 = new Intent(SplashScreenActivity.this, CyleroOrgLanding.class);
					startActivity(intent2);
				}else {
					// An organisation id with ORG_LIST_COUNT missing or other than "1" or "2"
					// returns here before finish, which leaves the splash on screen.
					return;
				}
				// Finishing after startActivity takes the splash off the back stack in every
				// branch that navigated.
				finish();
			}
		}, 3000);
	}

	public  void registerPushToken(){

		//Firebase registration id
		String refreshedToken = String.valueOf(FirebaseMessaging.getInstance().getToken());
		ManagerRegistry.getInstance().getPreferencesManager(this).putString("gcm_key",refreshedToken);
		Log.e("register_ID", ">>>>>>>>>>>>>>" +refreshedToken);
		System.out.println("out "+refreshedToken);
	}



}
