/*
 * Plays back a vehicle's past route through a chain of callbacks. onCreateView adds a child map
 * fragment, onStart requests the map when Play Services reports status 0, and onMapReady restarts
 * loader 121. onResponse parses the playback list, places the marker and starts SnapToRoadsTask.
 * That task's onPostExecute may swap in the snapped points and then starts the first segment, and
 * each finished segment starts the next one. routePoints, currentIndex, vehicleMarker and
 * googleMap are shared across these steps, so the map and marker must exist before any segment
 * animates.
 */
package app.alerts.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import app.api.loader.PlaybackHistoryLoader;
import app.callback.ApiResponseListener;
import app.manager.HttpClient;
import app.manager.ManagerRegistry;
import api.model.ApiResponse;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.cylero.android.app.viewer.activities.LandingActivity2;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wabco.eicher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a map, loads the vehicle's playback points for the range in its arguments, places a car
 * marker, asks the nearestRoads service for road points, and moves the marker along routePoints
 * one segment at a time.
 */
public class VehiclePlaybackFragment extends Fragment implements View.OnClickListener, com.google.android.gms.maps.GoogleMap.OnMarkerClickListener, com.google.android.gms.maps.OnMapReadyCallback, ApiResponseListener {


    /**
     * Set in onAttach; it shows and dismisses the progress dialog and supplies the config manager
     * for the roads URL.
     */
    private LandingActivity2 callback;
    /**
     * Filled from the playback list in onResponse, and replaced by the snapped points when the
     * roads service returns any; the animation reads it by index.
     */
    private List<LatLng> routePoints = new ArrayList<>();
    private com.google.android.gms.maps.model.Marker vehicleMarker;
    private com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * Index of the end point of the next segment, whose start is currentIndex - 1; starting at 1,
     * the segments run 0 to 1, then 1 to 2, and so on.
     */
    int currentIndex = 1;

    private void animateMarker(LatLng startPosition, LatLng endPosition, long duration) {

        final double[] startPoint = new double[]{startPosition.latitude, startPosition.longitude};

        final double[] toPoint = new double[]{endPosition.latitude, endPosition.longitude};

        // Each animated value is a {latitude, longitude} array that util.DoubleArrayEvaluator
        // produces between the two end arrays.
        ValueAnimator latLngAnimator = ValueAnimator.ofObject(new util.DoubleArrayEvaluator(), startPoint, toPoint);
        latLngAnimator.setDuration(duration);
        // With deceleration the marker slows as it nears each point, and the next segment starts
        // at full speed again.
        latLngAnimator.setInterpolator(new DecelerateInterpolator());
        latLngAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });

        latLngAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                LatLng partialPoint = null;

                try {
                    double[] value = (double[]) arg0.getAnimatedValue();

                    partialPoint = new LatLng(value[0], value[1]);

                    // Chain the next segment once this one has finished
                    if (arg0.getCurrentPlayTime() >= arg0.getDuration()) {
                        // Past the last point, routePoints.get throws inside animateToNextPoint;
                        // the catch below prints the exception and the chain stops there.
                        animateToNextPoint();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (partialPoint != null) {
                    vehicleMarker.setPosition(partialPoint);
                }

                // The camera follows the marker at zoom 16 on every frame, so any pan or zoom the
                // user makes during playback is overridden.
                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(partialPoint, 16f));

            }
        });

        latLngAnimator.start();


    }

    private void animateToNextPoint() {
        // Each segment takes 1000 ms, and currentIndex is bumped after the animator starts, so the
        // next call uses the following pair; 4 points give three segments: 0-1, 1-2 and 2-3.
        animateMarker(routePoints.get(currentIndex - 1), routePoints.get(currentIndex), 1000);
        currentIndex++;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_playback_tracking, container, false);

        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.zOrderOnTop(true);
        // mapFragment is kept so that onStart, which runs after onCreateView, can request the map
        // from it.
        mapFragment = SupportMapFragment.newInstance(mapOptions);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.mapfrag, mapFragment);
        transaction.commit();
        return view;
    }

    private SupportMapFragment mapFragment;

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        int code = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        switch (code) {
            case 0:
                // The map is only loaded for status 0
                if (mapFragment != null) {
                    try {
                        // This runs on every onStart, so returning to the fragment calls
                        // onMapReady again, which reloads the playback.
                        mapFragment.getMapAsync(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                // For status 1 or 2 the library's error dialog for that code is shown with request
                // code 0; any other status leaves the map unrequested.
                com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(1, getActivity(), 0).show();
                break;
            case 2:
                com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(2, getActivity(), 0).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        // The map is stored before the playback load below starts, because onResponse adds the
        // marker and moves the camera on it. restartLoader drops any earlier result for id 121,
        // and the outcome arrives in onResponse or onError.
        this.googleMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The arguments carry the vehicle and the range; onResponse places the car and snaps the points.
        LoaderManager.getInstance(this).restartLoader(121, getArguments(), new PlaybackHistoryLoader(getActivity(), this));


    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        return false;
    }

    /**
     * Sends the roads request off the main thread, then rebuilds routePoints from the reply on the
     * main thread.
     */
    private class SnapToRoadsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            callback.showProgressDialog();
            HttpClient client = new HttpClient();
            // The point string from onResponse goes into the query with each "|" percent-encoded
            // as %7C; the base URL comes from the ROADS_API config property.
            String response = client.get(ManagerRegistry.getInstance().getConfigManager(callback).getProperty("ROADS_API") + "?points=" + strings[0].replace("|", "%7C") + "&key=YOUR_API_KEY", 100000);
            Log.e("Points Response", "::::" + response);

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            Log.e("Points Response", "::::" + response);
            callback.dismissProgressDialog();
            try {
                org.json.JSONArray points = new org.json.JSONArray();

                // A null or non-JSON reply throws here, and routePoints keeps the playback points.
                org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                points = jsonObject.getJSONArray("snappedPoints");
                // Snapped points replace the playback points; without any the route keeps those.
                if (points.length() > 0) {
                    routePoints.clear();
                }

                for (int i = 0; i < points.length(); i++) {
                    // The latitude and longitude of each snapped point are read from its location
                    // object.
                    LatLng latLng = new LatLng(points.getJSONObject(i).getJSONObject("location").getDouble("latitude"), points.getJSONObject(i).getJSONObject("location").getDouble("longitude"));
                    // Snapped points are appended in the order the service gives them.
                    routePoints.add(latLng);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is outside the try, so it runs even when parsing failed, on the playback
            // points then. A route of fewer than currentIndex + 1 points has no segment to move.
            if (routePoints.size() > currentIndex) {
                animateToNextPoint();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // A failed cast is printed and callback stays unset; the dialog calls in onError and
            // onResponse then throw inside their try blocks.
            callback = (LandingActivity2) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onError(int statusCode, String msg) {

        try {
            Log.e("Response", "onErrorResponse>>>>>>>>" + msg);
            // Only dismisses the dialog and logs the message; routePoints and the map stay as they
            // were.
            callback.dismissProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResponse(int statusCode, byte[] responseBody) {
        try {
            // The reply must hold startLocation as "lat,lng", plus a playBackList whose first
            // element has its own playBackList of objects with a "lat,lng" string under latlng.
            callback.dismissProgressDialog();
            Log.e("Response", "onSuccessResponse>>>>>>>>" + new String(responseBody));

            org.json.JSONObject vehiclePlaybackObject = new org.json.JSONObject(new String(responseBody));
            org.json.JSONArray pointsArray = vehiclePlaybackObject.getJSONArray("playBackList").getJSONObject(0).getJSONArray("playBackList");
            String startLatlng = vehiclePlaybackObject.getString("startLocation");
            String latlang[] = startLatlng.split(",");
            LatLng startPosition = new LatLng(Double.parseDouble(latlang[0]), Double.parseDouble(latlang[1]));
            // The car marker starts at startLocation, and the animation later moves this same
            // vehicleMarker.
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.greencar_lv);
            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.position(startPosition);
            markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
            vehicleMarker = googleMap.addMarker(markerOptions);

            // moveCamera jumps to zoom 16 at the start point, then animateCamera recentres on the
            // same point without changing the zoom.
            this.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(startPosition, 16f));
            this.googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(startPosition));

            // Points joined as "lat,lng|lat,lng|..." for the roads request
            StringBuffer playbackPoints = new StringBuffer();

            // Points are appended to routePoints without clearing it first, so a second response
            // adds to the earlier list.
            for (int i = 0; i < pointsArray.length(); i++) {
                Log.e(">>>>>>>>>>", i + ">>>>>>" + pointsArray.getJSONObject(i).getString("latlng"));
                String latLongString[] = pointsArray.getJSONObject(i).getString("latlng").split(",");
                LatLng latLng = new LatLng(Double.parseDouble(latLongString[0]), Double.parseDouble(latLongString[1]));
                routePoints.add(latLng);
                // Only the first pair has no leading separator: points "12.9,77.6" and "13.0,77.7"
                // give "12.9,77.6|13.0,77.7".
                if (i == 0) {
                    playbackPoints.append(latLongString[0] + "," + latLongString[1]);
                } else {
                    playbackPoints.append("|" + latLongString[0] + "," + latLongString[1]);
                }


            }

            // A parse failure above skips this line, so no snapping or animation starts, though
            // the marker may already be on the map.
            new SnapToRoadsTask().execute(new String[]{playbackPoints.toString()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setErrorListener(ApiResponse apiResponse) {

    }
}
