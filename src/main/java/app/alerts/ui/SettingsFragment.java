/*
 * Shows a settings screen with the profile image, an organisation name read from preferences, rows
 * that open other screens, and a logout confirmation. On resume, if preferences hold an
 * image-updated flag and a stored URL, Glide loads that URL straight into the image view;
 * otherwise the host's list is cleared and the profile loader is started. Loader results reach
 * onResponse, which parses the JSON, builds the image URL, saves it with the flag for later
 * resumes and shows it, falling back to the default profile drawable. onAttach sets the callback
 * and onCreateView sets the context and views, and onResume relies on both.
 */
package app.alerts.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.api.loader.ProfileLoader;
import app.callback.ApiResponseListener;
import app.callback.ListStateCallback;
import app.manager.ManagerRegistry;
import api.model.ApiResponse;
import com.cylero.android.app.viewer.activities.ChangePasswordActivity;
import com.cylero.android.app.viewer.activities.DriverMasterActivity;
import com.cylero.android.app.viewer.activities.LoginActivity;
import com.cylero.android.app.viewer.activities.ProfileActivity;
import com.cylero.android.app.viewer.activities.SettingGeoZoneActivity;
import com.wabco.eicher.R;

public class SettingsFragment extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * Receives the profile picture, either from Glide or the default profile drawable.
     */
    private ImageView profileImage;
    /**
     * Shown while a Glide load runs and hidden by the request listeners or the fallback paths.
     */
    private ProgressBar progressBar;

    /**
     * Clickable wrappers whose ids onClick switches on; logoutRipple opens the confirmation
     * dialog.
     */
    private RelativeLayout profileRipple, notificationRipple, passwordRipple, logoutRipple;
    /**
     * Host activity cast in onAttach; onResponse calls refresh on it in every branch, and onResume
     * calls clearItems on it before starting the loader.
     */
    private ListStateCallback callback;
    private Context context;
    private TextView changeText;
    /**
     * Prefix for the server's file name; a userImage of "a.jpg" gives imageUrl = imageBaseUrl +
     * "a.jpg".
     */
    String imageBaseUrl= "https://static-images.example/UserProfileImgs/";
    /**
     * Last URL built in onResponse, also saved to preferences under PROFILE_IMG.
     */
    String imageUrl;
    public SettingsFragment() {
        // Required empty public constructor
    }



    /**
     * Looks up the views once per inflated layout and registers this fragment as the click
     * listener on the rows that onClick handles.
     */
    private void initViews(View view) {

        profileImage=(ImageView)view.findViewById(R.id.profileimage);
        progressBar=(ProgressBar)view.findViewById(R.id.img_progress_bar);
        changeText=(TextView)view.findViewById(R.id.changetext);

        // The heading text is the "parentorgname" preference value.
        changeText.setText( ManagerRegistry.getInstance().getPreferencesManager(getActivity()).getString("parentorgname"));

        LinearLayout profileLayout = (LinearLayout)view.findViewById(R.id.profile_layout);
        LinearLayout logoutLayout = (LinearLayout)view.findViewById(R.id.logout_layout);
        LinearLayout notificationLayout = (LinearLayout)view.findViewById(R.id.notification_layout);
        LinearLayout termslayout= (LinearLayout)view.findViewById(R.id.terms_contions_layout);
        LinearLayout privacylayout= (LinearLayout)view.findViewById(R.id.privacy_policy_layout);
        LinearLayout passwordlayout= (LinearLayout)view.findViewById(R.id.change_password_layout);
        LinearLayout driverMasterLayout = (LinearLayout)view.findViewById(R.id.driver_master_layout);
        profileRipple = (RelativeLayout)view.findViewById(R.id.profile_layout_ripple);
        logoutRipple = (RelativeLayout)view.findViewById(R.id.logout_layout_ripple);
        notificationRipple = (RelativeLayout)view.findViewById(R.id.notification_layout_ripple);
        passwordRipple = (RelativeLayout)view.findViewById(R.id.change_password_layout_ripple);
         TextView changeText=(TextView)view.findViewById(R.id.changetext);

         TextView profiletxt=(TextView)view.findViewById(R.id.profiletext);
         TextView termsTextView=(TextView)view.findViewById(R.id.termsofuse);
         TextView privacyTextView=(TextView)view.findViewById(R.id.privacytext);
         TextView logouttext=(TextView)view.findViewById(R.id.logouttext);



        profileRipple.setOnClickListener(this);
        logoutRipple.setOnClickListener(this);
        notificationRipple.setOnClickListener(this);
        passwordRipple.setOnClickListener(this);
        driverMasterLayout.setOnClickListener(this);

    }

    // Starts the profile loader (id 114), or restarts it when it already exists
    public void loadProfileImage() {
        // The fragment is passed as the response listener, and onResponse only acts on request
        // code 114, the same number as this loader id.
        if (LoaderManager.getInstance(this).getLoader(114) == null)
            LoaderManager.getInstance(this).initLoader(114, null, new ProfileLoader(context, this));
        else
            LoaderManager.getInstance(this).restartLoader(114, null, new ProfileLoader(context, this));

    }
    /**
     * setHasOptionsMenu(true) in onCreate makes this run, and it hides and disables the search,
     * refresh and day-range items. Each lookup is null-checked because the current menu may not
     * contain that item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem mSearchItem = menu.findItem(R.id.action_search);
        if (mSearchItem != null) {
            mSearchItem.setVisible(false);
            mSearchItem.setEnabled(false);
        }
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        if (refreshItem != null) {
            refreshItem.setVisible(false);
            refreshItem.setEnabled(false);
        }
        MenuItem week = menu.findItem(R.id.seven_days);
        if (week != null) {
            week.setVisible(false);
            week.setEnabled(false);
        }
        MenuItem days = menu.findItem(R.id.thirty_days);
        if (days != null) {
            days.setVisible(false);
            days.setEnabled(false);
        }
        MenuItem day = menu.findItem(R.id.one_days);
        if (day != null) {
            day.setVisible(false);
            day.setEnabled(false);
        }

        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResponse(int requestCode, byte[] response) {
        // Decodes the bytes with the platform default charset.
        String responsestr=new String(response);

        if (requestCode==114) {

            try {

                org.json.JSONObject jsonObject = new org.json.JSONObject(responsestr);
                // The "result" array is read before the status check, so a response without it
                // throws JSONException and goes to the catch block whatever its status.
                org.json.JSONArray jsonArray = jsonObject.getJSONArray("result");
                if (jsonObject.getString("status").equals("success")) {
                    // Every entry writes to the same image view and preference keys, so with
                    // several entries the later ones overwrite the earlier ones; an empty array
                    // changes nothing and leaves the progress bar as it was.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An entry with no userImage key gets the default drawable and the loop
                        // moves on.
                        if (!jsonArray.getJSONObject(i).has("userImage")) {
                            callback.refresh();
                            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                            progressBar.setVisibility(View.GONE);
                            continue;
                        }

                          // Only a non-empty file name starts a network load; an empty one takes
                          // the else branch and shows the default drawable.
                          if ((jsonArray.getJSONObject(i).getString("userImage")!= null) && (!jsonArray.getJSONObject(i).getString("userImage").isEmpty())) {
                              callback.refresh();
                              progressBar.setVisibility(View.VISIBLE);
                              imageUrl = imageBaseUrl + jsonArray.getJSONObject(i).getString("userImage");

                               // Storing the URL together with the flag makes the next onResume load
                               // straight from this URL instead of starting the loader again.
                               ManagerRegistry.getInstance().getPreferencesManager(getActivity()).putString("PROFILE_IMG", imageUrl);
                              ManagerRegistry.getInstance().getPreferencesManager(getActivity()).putBoolean("PROFILE_IMG_UPDATED", true);
                                   Log.i("FileNameSTr", "--->" + imageUrl);
                              // The placeholder shows while loading and the error drawable
                              // replaces it if the load fails, so the view never stays blank.
                              BitmapRequestBuilder<String, Bitmap> requestBuilder = Glide.with(getActivity()).load(imageUrl).asBitmap();
                              requestBuilder.placeholder(R.drawable.profile);
                              requestBuilder.error(R.drawable.profile);

                              requestBuilder.dontAnimate();
                              // Hides the progress bar once the image has loaded or failed
                              requestBuilder.listener(
                                      new RequestListener<String, Bitmap>() {

                                          @Override
                                          public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                              progressBar.setVisibility(View.GONE);
                                              // Returning false lets Glide still put the bitmap
                                              // into the target view; the listener only hides the
                                              // progress bar.
                                              return false;
                                          }

                                          @Override
                                          public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                              // Returning false here lets Glide apply the error
                                              // drawable as usual.
                                              progressBar.setVisibility(View.GONE);
                                              return false;
                                          }
                                      });
                              requestBuilder.into(profileImage);

                          } else{
                            callback.refresh();
                            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                            progressBar.setVisibility(View.GONE);

                        }

                    }
                } else {
                    callback.refresh();
                    progressBar.setVisibility(View.GONE);
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));

                }
            } catch (org.json.JSONException e) {
                // Any parse failure or missing key gives the same result as a non-success status:
                // refresh, hidden progress bar, default image.
                e.printStackTrace();
                callback.refresh();
                progressBar.setVisibility(View.GONE);
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));

            }
        }
    }



    /**
     * Chooses between the cached URL and a fresh server request, using the flag and URL that
     * onResponse saves.
     */
    @Override
    public void onResume() {
        boolean imgupdated=ManagerRegistry.getInstance().getPreferencesManager(getActivity()).getBoolean("PROFILE_IMG_UPDATED");
        // Both the flag and a non-null URL are needed; after logout clears preferences, the else
        // branch runs and the loader is used again.
        if (imgupdated && (ManagerRegistry.getInstance().getPreferencesManager(getActivity()).getString("PROFILE_IMG")!= null)) {
            progressBar.setVisibility(View.VISIBLE);
            String str = ManagerRegistry.getInstance().getPreferencesManager(getActivity()).getString("PROFILE_IMG");
            BitmapRequestBuilder<String, Bitmap> requestBuilder = Glide.with(getActivity()).load(str).asBitmap();
            requestBuilder.placeholder(R.drawable.profile);
            requestBuilder.error(R.drawable.profile);

            requestBuilder.dontAnimate();
            requestBuilder.listener(
                    new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    });
            // This request uses the same placeholder, error drawable and progress handling as the
            // one in onResponse.
            requestBuilder.into(profileImage);
        }
        else{
            // The progress bar is hidden right away here because no Glide load is running yet;
            // onResponse decides it later.
            callback.clearItems();
            loadProfileImage();
            progressBar.setVisibility(View.GONE);
        }

        super.onResume();
    }

    /**
     * The host context becomes the callback only when it implements ListStateCallback; otherwise
     * the cast exception is printed and the field is not assigned.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (ListStateCallback) context;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Error responses from the API leave the screen as it is.
     */
    @Override
    public void setErrorListener(ApiResponse res) {
    }

    /**
     * Turning on the options menu is what makes onPrepareOptionsMenu hide the other screens'
     * actions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    /**
     * Request failures are ignored here, so the progress bar keeps whatever state it had.
     */
    @Override
    public void onError(int requestCode, String message) {

    }

    @Override
    public void onClick(View v) {

        Intent intent;
        // Only the four ripple views and the driver master row registered in initViews have this
        // listener, so these ids cover every click that arrives.
        switch(v.getId()) {
            case R.id.profile_layout_ripple:
                intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.notification_layout_ripple:
                intent = new Intent(getActivity(), SettingGeoZoneActivity.class);
                startActivity(intent);
                break;
            case R.id.change_password_layout_ripple:
                Log.i("click", "--->");
                intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.driver_master_layout:
                startActivity(new Intent(getActivity(), DriverMasterActivity.class));
                break;
            case R.id.logout_layout_ripple:
                // Logging out needs confirmation; Cancel only closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getResources().getString(R.string.alert_logout_msg))
                         .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                             public void onClick( DialogInterface dialog, int which) {

                                 // Clearing all preferences also removes PROFILE_IMG and
                                 // PROFILE_IMG_UPDATED, so the next settings screen asks the
                                 // server again.
                                 ManagerRegistry.getInstance().getPreferencesManager(getActivity()).clear();
                                 Intent intent = new Intent(getActivity(), LoginActivity.class);
                                 // NEW_TASK with CLEAR_TASK starts the login screen as the only
                                 // activity in a fresh task, so Back cannot return to the
                                 // signed-in screens.
                                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                 startActivity(intent);

                             }
                         })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();


                break;



        }
    }

    /**
     * Inflates without attaching to the container, since the fragment manager adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_settings, container, false);
        // loadProfileImage passes this field to ProfileLoader, so it has to be set before the
        // loader is started from onResume.
        context = getActivity();
         initViews(view);
        return view;
    }
}
