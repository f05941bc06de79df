/*
 * Initializes Firebase when the application process starts and declares an AsyncTask that
 * downloads this app's Play Store details page with jsoup and reads the published version text
 * from it.
 */
package com.cylero.android.app.viewer.activities;

import android.app.Application;
import android.os.AsyncTask;

import com.google.firebase.FirebaseApp;

import java.io.IOException;

public class CyleRoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);

        new StoreVersionTask();
    }

    /**
     * Reads the version published on the Play Store page of this app.
     */
    public class StoreVersionTask extends AsyncTask<String, String, String> {
        String latestVersion;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Only this package name triggers the request; under any other, latestVersion
                // stays null and null is returned.
                if(getPackageName().equalsIgnoreCase("com.cylero.android.app.viewer")) {
                    org.jsoup.Connection jc = org.jsoup.Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en");
                    jc.timeout(30000);
                    jc.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
                    jc.referrer("http://www.google.com");

                    // Takes the text of the first div marked itemprop=softwareVersion on the
                    // fetched page.
                    latestVersion = jc.get().select("div[itemprop=softwareVersion]").first().text();
                }
            } catch (IOException e) {
                // An IOException, including the 30-second timeout, is only logged, so the returned
                // version can be null.
                e.printStackTrace();
            }

            return latestVersion;
        }
    }
}
