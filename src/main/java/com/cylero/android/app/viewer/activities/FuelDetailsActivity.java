/*
 * Shows fuel details for the VehicleInfo passed in the launching intent. initViews draws a gauge
 * of the vehicle's current fuel level straight away and starts loader 125 for a fuel report;
 * onResponse turns that JSON array into a line chart in a second WebView. Both charts are HTML
 * strings that pull Google Charts from gstatic, so they render only with network access and
 * JavaScript on. A progress dialog is shown for the fetch and dismissed on response or error.
 */
package com.cylero.android.app.viewer.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import app.callback.ApiResponseListener;
import app.api.loader.FixedUrlLoader;
import app.manager.ManagerRegistry;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import c.h.a.AppReporter;

import com.wabco.eicher.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FuelDetailsActivity extends LandingActivity2 implements ApiResponseListener {

	private Toolbar toolbar;
	private WebView consumptionWebView;
	private WebView levelWebView;
	/**
	 * Set in onCreate before initViews; the toolbar title, the gauge value and the report URL all
	 * read it.
	 */
	private VehicleInfo vehicle;

	@Override
	public void onResponse(int id, byte[] responseBytes) {
		try {
			dismissProgressDialog();
			// Only loader 125 is handled; a body that is not a JSON array throws here, is logged,
			// and no chart is drawn.
			switch (id) {
				case 125:
					String fuelDataStr = new String(responseBytes);
					org.json.JSONArray dataArray = new org.json.JSONArray(fuelDataStr);
					drawFuelChart(dataArray);
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setErrorListener(ApiResponse errorResponse) {

	}

	@Override
	public void onError(int id, String error) {
		try {
			dismissProgressDialog();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuel_details);
		// The launching intent must carry a VehicleInfo extra under vehicle_vo_obj.
		vehicle = (VehicleInfo)getIntent().getExtras().get("vehicle_vo_obj");
		initAnalytics();
		initViews();
	}

	private void loadGaugeChart() {
		try {
			// JavaScript must be on for the Google Charts loader script to run.
			levelWebView.getSettings().setJavaScriptEnabled(true);
			levelWebView.requestFocusFromTouch();
			levelWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.e("onPageFinished", "onPageFinished");
				}
			});

			// The gauge shows the vehicle's fuel level. The bands are red 0–25, yellow 25–50 and
			// green 75–100, so 50–75 is uncoloured.
			String htmlString = "<html>" +
					"  <head>" +
					"    <script type=\"text/javascript\" src=\"https://www.gstatic.com/charts/loader.js\"></script>" +
					"    <script type=\"text/javascript\">" +
					"      google.charts.load('current', {packages: ['gauge']});" +
					"      google.charts.setOnLoadCallback(drawChart);" +
					"      function drawChart() {" +
					"        var data = google.visualization.arrayToDataTable([['Label','Value'],['Fuel',"+ vehicle.getFuelLevel() + "]]);" +
					"        var options = {" +
					"          redFrom : 0,redTo: 25," +
					"          yellowFrom:25, yellowTo: 50," +
					"          greenFrom:75,greenTo:100," +
					"          minorTicks:5" +
					"        };" +
					"        var chart = new google.visualization.Gauge(document.getElementById('chart_div'));" +
					"        chart.draw(data, options);" +
					"      }" +
					"    </script>" +
					"  </head>" +
					"  <body>" +
					"  <div id=\"chart_div\" align=\"center\" style=\"width: 100%; height: 100%;\"></div>" +
					"  </body>" +
					"</html>";
			// getFuelLevel is pasted into the script text as is, so its string form becomes the
			// JavaScript value; the asset base URL only affects relative links, while the charts
			// script is fetched from its absolute https address.
			levelWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects an array of arrays of points, where each point array holds the level at index 1 and
	 * epoch milliseconds as a string at index 2; points from every inner array are joined into one
	 * list of chart rows.
	 */
	private void drawFuelChart(org.json.JSONArray jsonArray) {

		try {
			StringBuffer values = new StringBuffer();
			// Each date renders as year, month counted from 0 and day inside the JavaScript
			// new Date(...) call.
			for(int i=0; i<jsonArray.length(); i++) {
				// The calendar uses the device's default time zone, which decides the calendar day
				// each timestamp falls on.
				Calendar calendar=Calendar.getInstance();
				for (int j = 0; j < jsonArray.getJSONArray(i).length(); j++) {
					// A timestamp that is not a whole number throws NumberFormatException, which
					// the catch below logs, and no chart is drawn.
					calendar.setTimeInMillis(Long.parseLong(jsonArray.getJSONArray(i).getJSONArray(j).getString(2)));
					String level = toChartNumber(jsonArray.getJSONArray(i).getJSONArray(j).getString(1));
					String date = calendar.get(Calendar.YEAR) + "," + calendar.get(Calendar.MONTH) + "," + calendar.get(Calendar.DAY_OF_MONTH);
					// Every row but the very last one gets a trailing comma, so the joined rows
					// fit inside the brackets passed to addRows.
					if(i == jsonArray.length() - 1 && j == jsonArray.getJSONArray(i).length() - 1) {
						values.append("[new Date("+date+"), "+level+"]");
					} else {
						values.append("[new Date("+date+"), "+level+"],");
					}
				}
			}
			String htmlString = "<html>" +
					"  <head>" +
					"    <script type=\"text/javascript\" src=\"https://www.gstatic.com/charts/loader.js\"></script>" +
					"    <script type=\"text/javascript\">" +
					"      google.charts.load('current', {packages: ['corechart', 'line']});" +
					"      google.charts.setOnLoadCallback(drawChart);" +
					"      function drawChart() {" +
					"        var data = new google.visualization.DataTable();" +
					"          data.addColumn('date','X');" +
					"          data.addColumn('number','Fuel Level');" +
					"          data.addRows(["+values+"]);" +
					"        var options = {" +
					"          hAxis : {title: 'Period'}," +
					"          vAxis: {title: 'Fuel Level'}," +
					"          backgroundColor: '#f1f8e9'" +
					"        };" +
					"        var chart = new google.visualization.LineChart(document.getElementById('chart_div'));" +
					"        chart.draw(data, options);" +
					"      }" +
					"    </script>" +
					"  </head>" +
					"  <body>" +
					"  <div id=\"chart_div\" style=\"width: 100%; height: 100%;\"></div>" +
					"  </body>" +
					"</html>";
			// Same WebView setup as the gauge: JavaScript on and a client whose onPageFinished
			// only logs.
			consumptionWebView.getSettings().setJavaScriptEnabled(true);
			consumptionWebView.requestFocusFromTouch();
			consumptionWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.e("onPageFinished", "onPageFinished");
				}
			});

			consumptionWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a level string into chart-ready text: null or the word null, ignoring surrounding
	 * spaces, becomes JavaScript null so the line has a gap; otherwise it is parsed and printed
	 * back as a double, so "12" becomes "12.0". A non-numeric value throws NumberFormatException,
	 * caught in drawFuelChart.
	 */
	private static String toChartNumber(String value) {
		if (value == null || "null".equals(value.trim())) {
			return "null";
		}
		return String.valueOf(Double.parseDouble(value));
	}

	private void fetchFuelReport() {
		try {
			showProgressDialog();
			Calendar calendar = Calendar.getInstance();
			// yyyy-MM-dd gives a four-digit year and two-digit month and day, joined by hyphens.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// currentDate uses the device's default time zone. orgidvalue is the org stored by
			// CyleroOrgLanding.onItemMoved.
			String url = ManagerRegistry.getInstance().getConfigManager(this).getProperty("BASE_URL") + "DashboardReports/getFuelReport?timeInterval=30&vehicleId=" + vehicle.getVehicleId() + "&currentDate=" + format.format(calendar.getTime()) + "&orgId=" + ManagerRegistry.getInstance().getPreferencesManager(this).getString("orgidvalue") + "&selPeriod=7";
			// With no loader 125, initLoader creates one; otherwise restartLoader replaces it, so
			// each call fetches with the newly built URL.
			if(LoaderManager.getInstance(this).getLoader(125) == null){
				LoaderManager.getInstance(this).initLoader( 125
						,null, new FixedUrlLoader(url, 125, this, this));
			}else {
				LoaderManager.getInstance(this).restartLoader(125
						, null, new FixedUrlLoader(url, 125, this, this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initAnalytics() {
		AppReporter.init(this, "YOUR_APP_KEY");
		AppReporter.setLogEnabled(true);
		AppReporter.setStartDelay(1000);
	}

	/**
	 * Views must be found before loadGaugeChart and fetchFuelReport touch them; the gauge draws at
	 * once while the report arrives later through onResponse.
	 */
	private void initViews() {

		consumptionWebView =  findViewById(R.id.fuel_consumption_web_view_id);
		levelWebView =  findViewById(R.id.fuel_level_web_view_id);
		setupToolbar(vehicle.getName()+   " -  FUEL DETAILS");
		loadGaugeChart();
		fetchFuelReport();
	}

	public void setupToolbar(String title) {
		try {
			// Below API 21 the toolbar is left as the layout defines it; the back arrow finishes
			// this activity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				toolbar = (Toolbar) findViewById(R.id.tool_bar_id);
				toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
				toolbar.setTitle(title);
				toolbar.setLogo(null);
				setSupportActionBar(toolbar);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FuelDetailsActivity.this.finish();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
