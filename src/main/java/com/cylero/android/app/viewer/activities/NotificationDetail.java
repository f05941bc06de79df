/*
 * Shows one notification's title and message, both taken from intent extras, with a back icon that
 * finishes the activity.
 */
package com.cylero.android.app.viewer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wabco.eicher.R;

public class NotificationDetail extends Activity {

    private TextView titleView, messageView;
    private ImageView backButton;
    private Bundle extras;
    private String title, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_detail);

        titleView = (TextView) findViewById(R.id.notify_title);
        messageView = (TextView) findViewById(R.id.notify_message);
        backButton = (ImageView) findViewById(R.id.notify_back);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without extras the layout's own text stays. With extras, a missing title falls back to
        // "Fleet Viewer" and a missing message to an empty string.
        if (getIntent().getExtras() != null) {
            extras = getIntent().getExtras();
            title = extras.getString("notification_title", "Fleet Viewer");
            message = extras.getString("notification_message", "");
            titleView.setText(title);
            messageView.setText(message);
        }
    }

}
