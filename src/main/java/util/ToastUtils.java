/*
 * Shows a custom-layout toast from any thread by posting to the activity's UI thread, then cancels
 * it two seconds later. The latest toast is kept in a public static field.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wabco.eicher.R;

public class ToastUtils {
    public static Toast toast;

    public static void showToast(final Activity activity, final Context context, final String str) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_toast, null);
                TextView textView = inflate.findViewById(R.id.text);
                // A new Toast is built on every call and replaces whatever the static field held.
                toast =  new Toast(context);
                toast.setGravity(Gravity.BOTTOM, 8, 8);
                toast.setDuration(Toast.LENGTH_LONG);
                if (toast != null) {
                    // Null or empty text is shown as "Server Error".
                    if (!TextUtils.isEmpty(str)) {
                        textView.setText(str);
                    } else {
                        textView.setText("Server Error");
                    }
                } else if (TextUtils.isEmpty(str)) {
                    toast = Toast.makeText(context, "Server Error", 1000);
                } else {
                    toast = Toast.makeText(context, str, 1000);
                }
                toast.setView(inflate);
                toast.show();
                // The delayed cancel reads the static field when it fires, 2000 ms after show, so
                // it acts on the most recent toast at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 2000);
            }
        });
    }
}
