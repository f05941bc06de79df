/*
 * Starts one loader in onCreate with no arguments. onResponse fills the layout's text views from
 * the first object of the reply's "result" array, passing each field through a ProfileInfo before
 * it reaches its view. The image is fetched with Glide only when the reply names a file, with the
 * profile drawable shown while loading and on failure.
 */
package com.cylero.android.app.viewer.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import app.api.loader.ProfileLoader;
import app.callback.ApiResponseListener;
import api.model.ApiResponse;
import api.model.ProfileInfo;
import util.ToastUtils;

import com.bumptech.glide.Glide;
import com.wabco.eicher.R;

import org.json.JSONObject;

/**
 * Shows the signed-in user's profile from GET_PROFILE (loader 114): name, e-mail, phone, postal
 * fields and the image.
 */
public class ProfileActivity extends LandingActivity2 implements ApiResponseListener {

    /**
     * The same image host SettingsFragment uses; the file name is appended.
     */
    String imageBaseUrl = "https://static-images.example/UserProfileImgs/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
        toolbar.setTitle("PROFILE");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showProgressDialog();
        // The request takes null arguments; nothing from this screen goes into it.
        LoaderManager.getInstance(this).restartLoader(114, null, new ProfileLoader(this, this));
    }

    @Override
    public void onResponse(int requestCode, byte[] data) {
        // Dismissed before parsing, so the dialog closes even when the reply cannot be read.
        dismissProgressDialog();
        try {
            // An empty or missing "result" array throws here, and the catch leaves every view with
            // its layout text.
            JSONObject user = new JSONObject(new String(data)).getJSONArray("result").getJSONObject(0);
            ProfileInfo profile = new ProfileInfo();
            // optString gives an empty string for a missing key, so absent fields show blank
            // instead of throwing. The name line then becomes a single space when both names are
            // missing.
            profile.setFirstName(user.optString("firstName"));
            profile.setLastName(user.optString("lastName"));
            profile.setEmail(user.optString("email"));
            profile.setPhone(user.optString("phone"));
            profile.setAddress(user.optString("address"));
            profile.setCity(user.optString("city"));
            profile.setCountry(user.optString("country"));
            profile.setZip(user.optString("zip"));

            ((TextView) findViewById(R.id.profile_name)).setText(profile.getFirstName() + " " + profile.getLastName());
            ((TextView) findViewById(R.id.profile_email)).setText(profile.getEmail());
            ((TextView) findViewById(R.id.profile_phone)).setText(profile.getPhone());
            ((TextView) findViewById(R.id.profile_address)).setText(profile.getAddress());
            ((TextView) findViewById(R.id.profile_city)).setText(profile.getCity());
            ((TextView) findViewById(R.id.profile_country)).setText(profile.getCountry());
            ((TextView) findViewById(R.id.profile_zip)).setText(profile.getZip());
            // Without a file name, the image view keeps its layout drawable. With one, the name is
            // appended to imageBaseUrl, and a failed download falls back to the profile drawable.
            if (!user.optString("userImage").isEmpty()) {
                Glide.with(this).load(imageBaseUrl + user.optString("userImage")).placeholder(R.drawable.profile)
                        .error(R.drawable.profile).into((ImageView) findViewById(R.id.profileimage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int requestCode, String message) {
        dismissProgressDialog();
        ToastUtils.showToast(this, this, message);
    }

    @Override
    public void setErrorListener(ApiResponse response) {
        dismissProgressDialog();
    }
}
