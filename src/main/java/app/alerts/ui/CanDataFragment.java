/*
 * Shows one CAN data record as a column of labelled numbers. A record arrives as a JSON string
 * under the key can_data_content_in_json, either in the fragment arguments when the view is built
 * or later through loadFromBundle. In both cases bindCanData writes each field into its TextView
 * with two decimals. A swipe-to-refresh zeroes the values and hands the index 222 to the host,
 * which must be a CanDataActivity. The TextViews are only assigned in onCreateView, so both
 * binding paths need the view to exist first.
 */
package app.alerts.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listener.ExpandableItem;

import com.cylero.android.app.viewer.activities.CanDataActivity;
import com.cylero.android.app.viewer.views.BounceScrollView;
import com.wabco.eicher.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CanDataFragment extends Fragment {
    private SwipeRefreshLayout swipeRefresh;
    private TextView dateTv, engineOilPressureTv, fuelLevelTv, vehicleSpeedTv,
            sweetSpotTv, topGearTv, sweetSpotPercentTv, engineSpeedTv, engineOffHoursTv, totalDistTv,
            engineCoolantTv, hrlfcTv, flashTv, redStopTv, amberTv, malfunctionTv;
    private BounceScrollView scrollView;
    /**
     * Set in onAttach from the host; the refresh listener reports the selection through it.
     */
    private ExpandableItem activity;
    public CanDataFragment() {
        new JSONObject();
    }

    /**
     * Fills the TextViews from one record. Fields read with getInt lose any fraction before
     * formatting, so a stored 3.7 shows as 3.00. engineOpHours and hrlfc keep their fraction
     * through getDouble, and vehicleSpeed and engineCoolantTemp are parsed from strings. The first
     * missing or unparseable field throws; the exception is printed and the later views keep their
     * old text.
     */
    private void bindCanData(JSONObject jsonObject) {
        try {
            // Keeps only the text before the first run of whitespace, so a date followed by a time
            // shows just the date.
            dateTv.setText("Date : " + jsonObject.getString("date").split("\\s+")[0]);
            // Example: an integer 3 becomes "3", then 3.0, then "3.00". %.2f follows the device's
            // default locale, so the decimal separator can be a comma.
            engineOilPressureTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getInt("engineOilPressure")))));
            fuelLevelTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getInt("fuelLevel")))));
            vehicleSpeedTv.setText(String.format("%.2f", Double.parseDouble(jsonObject.getString("vehicleSpeed"))));
            sweetSpotPercentTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getInt("sweetSpotPercent")))));
            engineSpeedTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getInt("engineSpeed")))));
            totalDistTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getInt("totalDistance")))));
            engineOffHoursTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getDouble("engineOpHours")))));
            hrlfcTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getDouble("hrlfc")))));
            topGearTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getInt("topGear")))));
            sweetSpotTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getInt("sweetSpot")))));
            engineCoolantTv.setText(String.format("%.2f", Double.parseDouble(jsonObject.getString("engineCoolantTemp"))));
            // The flash indicator is always shown as 0; no record field feeds it.
            flashTv.setText("0");
            redStopTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getInt("redStop")))));
            malfunctionTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getInt("malfunctionLamp")))));
            amberTv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getInt("amberWarn")))));
            jsonObject.getString("sweetSpot");
            jsonObject.getString("topGear");
            // Returns the scroll view to the top so a newly bound record is seen from its first
            // row.
            scrollView.scrollTo(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds a record delivered after the view exists. It stops the refresh spinner first, so a
     * swipe that asked for new data ends whether or not the JSON parses. swipeRefresh is assigned
     * in onCreateView, so calling this earlier throws a NullPointerException that is not caught
     * here.
     */
    public void loadFromBundle(Bundle bundle) {
        try {
            swipeRefresh.setRefreshing(false);
            bundle.getString("can_data_content_in_json");
            bindCanData(new JSONObject(bundle.getString("can_data_content_in_json")));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a CanDataActivity; the refresh listener
        // relies on this reference.
        activity = (CanDataActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_can_data, container, false);
        WebView webView = view.findViewById(R.id.webview_id);
        ProgressBar progressBar = view.findViewById(R.id.chart_progress_bar_id);
        dateTv =view.findViewById(R.id.date_tv_id);
        engineOilPressureTv = view.findViewById(R.id.engine_oil_pressure_tv_id);
        fuelLevelTv = view.findViewById(R.id.fuel_level_tv_id);
        vehicleSpeedTv =view.findViewById(R.id.vehicle_speed_tv_id);
        sweetSpotTv = view.findViewById(R.id.sweetspot_tv_id);
        topGearTv = view.findViewById(R.id.topgear_tv_id);
        sweetSpotPercentTv =view.findViewById(R.id.sweetsopt_percent_tv_id);
        engineSpeedTv = view.findViewById(R.id.engine_speed_tv_id);
        engineOffHoursTv = view.findViewById(R.id.engine_off_hours_tv_id);
        hrlfcTv =view.findViewById(R.id.hrlfc_tv_id);
        totalDistTv = view.findViewById(R.id.total_dist_tv_id);
        engineCoolantTv = view.findViewById(R.id.engine_coolent_tv_id);
        scrollView = view.findViewById(R.id.bounce_scroll_view_id);
        amberTv = view.findViewById(R.id.amber_tv_id);
        malfunctionTv = view.findViewById(R.id.malfunction_tv_id);
        flashTv =view.findViewById(R.id.flash_tv_id);
        redStopTv = view.findViewById(R.id.red_stop_tv_id);
        swipeRefresh = view.findViewById(R.id.swipeContainer);
        // A swipe sets every value except the date to 0 and passes 222 to the host's
        // setSelectedIndex. New data is expected back through loadFromBundle, which also turns the
        // spinner off.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                engineOilPressureTv.setText("0");
                fuelLevelTv.setText("0");
                vehicleSpeedTv.setText("0");
                sweetSpotTv.setText("0");
                topGearTv.setText("0");
                sweetSpotPercentTv.setText("0");
                engineSpeedTv.setText("0");
                engineOffHoursTv.setText("0");
                hrlfcTv.setText("0");
                totalDistTv.setText("0");
                engineCoolantTv.setText("0");
                flashTv.setText("0");
                redStopTv.setText("0");
                malfunctionTv.setText("0");
                amberTv.setText("0");
                activity.setSelectedIndex(222);

            }
        });
        // The arguments give the record to show when the fragment is first built. A malformed
        // string is printed and the views keep their layout text.
        if (getArguments() != null) {
            try {
                getArguments().getString("can_data_content_in_json");
                bindCanData(new JSONObject(getArguments().getString("can_data_content_in_json")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }
}
