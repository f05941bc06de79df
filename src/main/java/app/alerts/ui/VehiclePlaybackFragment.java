package app.alerts.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import app.callback.ApiResponseListener;
import app.manager.HttpClient;
import api.model.ApiResponse;
import b.j.a.n;

import com.cylero.android.app.viewer.activities.LandingActivity2;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wabco.eicher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a map with a car marker, asks the nearestRoads service for road points, and moves the
 * marker along routePoints one segment at a time.
 */
public class VehiclePlaybackFragment extends b.j.a.d_2 implements View.OnClickListener, com.google.android.gms.maps.c_2.e_2, com.google.android.gms.maps.e_2, ApiResponseListener {


    private LandingActivity2 callback;
    private List<LatLng> routePoints = new ArrayList<>();
    private com.google.android.gms.maps.model.h vehicleMarker;
    private com.google.android.gms.maps.c_2 googleMap;
    /**
     * End index of the next segment to animate. Starting at 1 makes the first segment point 0 to
     * point 1.
     */
    int currentIndex = 1;

    /**
     * Moves the marker from startPosition to endPosition over duration ms, decelerating, and keeps
     * the camera on it at zoom 16.
     */
    private void animateMarker(LatLng startPosition, LatLng endPosition, long duration) {

        final double[] startPoint = new double[]{startPosition.b, startPosition.c};

        final double[] toPoint = new double[]{endPosition.b, endPosition.c};

        ValueAnimator latLngAnimator = ValueAnimator.ofObject(new util.DoubleArrayEvaluator(), startPoint, toPoint);
        latLngAnimator.setDuration(duration);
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
                        animateToNextPoint();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (partialPoint != null) {
                    vehicleMarker.h(partialPoint);
                }

                googleMap.j(com.google.android.gms.maps.b_2.d(partialPoint, 16f));

            }
        });

        latLngAnimator.start();


    }

    private void animateToNextPoint() {
        // Example: with currentIndex 3 this animates point 2 to point 3 for 1000 ms, then sets
        // currentIndex to 4. It needs at least currentIndex + 1 points.
        animateMarker(routePoints.get(currentIndex - 1), routePoints.get(currentIndex), 1000);
        currentIndex++;
    }

    @Override
    public View p0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_playback_tracking, container, false);

        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.F(true);
        mapFragment = SupportMapFragment.A1(mapOptions);
        n transaction = B().a();
        transaction.b(R.id.mapfrag, mapFragment);
        transaction.e();
        return view;
    }

    private SupportMapFragment mapFragment;

    @Override
    public void onClick(View view) {
    }

    @Override
    public void B0() {
        super.B0();
    }

    @Override
    public void q0() {

        super.q0();
    }

    @Override
    public void s0() {
        super.s0();

    }

    @Override
    public void F0() {
        super.F0();

    }

    @Override
    public void H0() {
        super.H0();
        // Only code 0 requests the map. Codes 1 and 2 show a dialog for that code, and any other
        // code shows nothing.
        int code = com.google.android.gms.common.i.g(o());
        switch (code) {
            case 0:
                // The map is only loaded for status 0
                if (mapFragment != null) {
                    try {
                        mapFragment.z1(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                com.google.android.gms.common.i.o(1, o(), 0).show();
                break;
            case 2:
                com.google.android.gms.common.i.o(2, o(), 0).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void d(com.google.android.gms.maps.c_2 googleMap) {
        this.googleMap = googleMap;
        googleMap.i().e(false);
        this.googleMap.i().b(false);
        this.googleMap.i().d(false);
        Matrix matrix = new Matrix();
        // The car bitmap is rotated 90 degrees. Filtering is turned on so the rotated pixels are
        // smoothed.
        matrix.postRotate(90);
        Bitmap bmp = BitmapFactory.decodeResource(o().getResources(), R.drawable.greencar_lv);
        Bitmap scaledBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        LatLng startPosition = new LatLng(12.981974, 80.231071);
        com.google.android.gms.maps.model.i markerOptions = new com.google.android.gms.maps.model.i();
        markerOptions.A(startPosition);
        markerOptions.j(0.5f, 0.5f);
        markerOptions.w(com.google.android.gms.maps.model.b_2.a(scaledBitmap));
        vehicleMarker = googleMap.b(markerOptions);

        this.googleMap.j(com.google.android.gms.maps.b_2.d(startPosition, 16f));
        this.googleMap.e(com.google.android.gms.maps.b_2.a(startPosition));

        // Eleven fixed "lat,lng" pairs joined by "|", sent as the points parameter.
        new SnapToRoadsTask().execute(new String[]{"12.981974,80.231071|12.981828,80.232852|12.981243,80.234204|12.981191,80.236253|12.981254,80.238463|12.981369,80.240802|12.981317,80.243141|12.981118,80.245791|12.980846,80.248001|12.980679,80.249857|12.980062,80.252250"});


    }

    @Override
    public boolean c(com.google.android.gms.maps.model.h marker) {
        return false;
    }

    private class SnapToRoadsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            callback.showProgressDialog();
            HttpClient client = new HttpClient();
            String response = client.get("https://roads.googleapis.com/v1/nearestRoads?points=" + strings[0] + "&key=YOUR_API_KEY", 100000);
            Log.e("Points Response", "::::" + response);

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            Log.e("Points Response", "::::" + response);
            callback.dismissProgressDialog();
            try {
                e.a.a_2 points = new e.a.a_2();

                e.a.c_2 jsonObject = new e.a.c_2(response);
                points = jsonObject.e("snappedPoints");

                for (int i = 0; i < points.h(); i++) {
                    // Each snapped point is read from its location object.
                    LatLng latLng = new LatLng(points.d(i).f("location").c("latitude"), points.d(i).f("location").c("longitude"));
                    // Snapped points are appended after any points already in routePoints. The
                    // list is not cleared here.
                    routePoints.add(latLng);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is outside the try, so it runs even when parsing failed. It needs at least
            // currentIndex + 1 points in routePoints.
            animateToNextPoint();
        }
    }

    @Override
    public void i0(Context context) {
        super.i0(context);
        // Verify that the host activity implements the callback interface
        try {
            callback = (LandingActivity2) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onErrorResponse(int statusCode, String msg) {

        try {
            Log.e("Response", "onErrorResponse>>>>>>>>" + msg);
            callback.dismissProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccessResponse(int statusCode, byte[] responseBody) {
        try {
            callback.dismissProgressDialog();
            Log.e("Response", "onSuccessResponse>>>>>>>>" + new String(responseBody));

            e.a.c_2 vehiclePlaybackObject = new e.a.c_2(new String(responseBody));
            // The points are nested: top-level playBackList, its first entry, then that entry's
            // own playBackList.
            e.a.a_2 pointsArray = vehiclePlaybackObject.e("playBackList").d(0).e("playBackList");
            String startLatlng = vehiclePlaybackObject.h("startLocation");
            // startLocation is "lat,lng". For example "12.98,80.23" gives LatLng(12.98, 80.23).
            String latlang[] = startLatlng.split(",");
            LatLng startPosition = new LatLng(Double.parseDouble(latlang[0]), Double.parseDouble(latlang[1]));
            Bitmap bitmap = BitmapFactory.decodeResource(o().getResources(), R.drawable.greencar_lv);
            com.google.android.gms.maps.model.i markerOptions = new com.google.android.gms.maps.model.i();
            markerOptions.A(startPosition);
            markerOptions.w(com.google.android.gms.maps.model.b_2.a(bitmap));
            vehicleMarker = googleMap.b(markerOptions);

            this.googleMap.j(com.google.android.gms.maps.b_2.d(startPosition, 16f));
            this.googleMap.e(com.google.android.gms.maps.b_2.a(startPosition));

            // Points joined as "lat,lng|lat,lng|..." for the roads request
            StringBuffer playbackPoints = new StringBuffer();

            for (int i = 0; i < pointsArray.h(); i++) {
                Log.e(">>>>>>>>>>", i + ">>>>>>" + pointsArray.d(i).h("latlng"));
                // A latlng without a comma or with a non-number throws. The catch below then drops
                // the rest of the response and skips the roads request.
                String latLongString[] = pointsArray.d(i).h("latlng").split(",");
                LatLng latLng = new LatLng(Double.parseDouble(latLongString[0]), Double.parseDouble(latLongString[1]));
                routePoints.add(latLng);
                // Only the first pair has no "|" before it. For example, three points give
                // "a,b|c,d|e,f".
                if (i == 0) {
                    playbackPoints.append(latLongString[0] + "," + latLongString[1]);
                } else {
                    playbackPoints.append("|" + latLongString[0] + "," + latLongString[1]);
                }


            }

            new SnapToRoadsTask().execute(new String[]{playbackPoints.toString()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setErrorListener(ApiResponse apiResponse) {

    }
}
