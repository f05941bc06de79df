/*
 * Static helpers shared across screens: password-rule checks that getPasswordError chains into one
 * error message, builders of "yyyy-MM-dd HH:mm:ss" strings for a day some number of days before
 * now, keyboard, font, dialog and snackbar helpers, reverse geocoding and a connectivity check.
 * The only static field is the public cache map, so no other state is kept between calls. Each
 * date helper creates its own SimpleDateFormat in the default locale and time zone. The keyboard
 * helpers that read focus expect an Activity as their context.
 */
package util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.wabco.eicher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Public, mutable and shared by all callers; being a LinkedHashMap, it iterates in insertion
     * order.
     */
    public static HashMap<String, List<String>> cache = new LinkedHashMap<>();

    static {
        Pattern.compile("^([^.@]+)(\\.[^.@]+)*@([^.@]+\\.)+([^.@]+)$");
    }

    /**
     * matches() must cover the whole string, so the .* on both sides lets the digit sit anywhere;
     * the other has* checks use the same shape.
     */
    public static boolean hasDigit(String str) {
        return Pattern.compile("(.*[0-9].*)").matcher(str).matches();
    }

    public static boolean hasLowerCase(String str) {
        return Pattern.compile("(.*[a-z].*)").matcher(str).matches();
    }

    /**
     * Only these eight symbols count as special: @ # $ % ^ & + =, so a password whose only symbol
     * is ! or * fails this rule.
     */
    public static boolean hasSpecialChar(String str) {
        return Pattern.compile("(.*[@#$%^&+=].*)").matcher(str).matches();
    }

    public static boolean hasUpperCase(String str) {
        return Pattern.compile("(.*[A-Z].*)").matcher(str).matches();
    }

    /**
     * Whole-string match of 8 to 20 characters, so 7 or 21 characters fail; the dot does not match
     * line terminators.
     */
    public static boolean hasValidLength(String str) {
        return Pattern.compile(".{8,20}").matcher(str).matches();
    }

    /**
     * True only for a non-null string longer than zero; whitespace-only text counts as not empty.
     */
    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Describes the difference between two "yyyy-MM-dd HH:mm:ss" timestamps in its largest non-zero unit.
     */
    public static String getTimeAgo(String start, String end) {
        String hoursAgo = " hours ago";
        String daysAgo = " days ago";
        String empty = "";
        String secondsAgo = " seconds ago";
        String minutesAgo = " minutes ago";
        // Both strings must follow this pattern; a null or unparseable value ends up in the catch
        // below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate = null;
        Date startDate = null;
        try {
            startDate = simpleDateFormat.parse(start);
            endDate = simpleDateFormat.parse(end);
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or malformed timestamp gives an empty description.
            return empty;
        }
        // Milliseconds from start to end; negative when end is earlier, and Math.abs below drops
        // the sign so the text still reads "ago".
        long time = endDate.getTime() - startDate.getTime();
        // The difference is split into whole days, then hours, minutes and seconds of each
        // remainder: for 3,725,000 ms, days is 0, hours 1, minutes 2 and seconds 5.
        long days = time / 86400000;
        long belowDay = time % 86400000;
        long hours = belowDay / 3600000;
        long belowHour = belowDay % 3600000;
        long minutes = belowHour / 60000;
        long seconds = (belowHour % 60000) / 1000;
        StringBuilder sb = new StringBuilder();
        sb.append(empty);
        // Only the largest non-zero unit is reported, without rounding, so the 3,725,000 ms
        // example gives "1 hours ago".
        if (days != 0) {
            sb.append(Math.abs(days));
            sb.append(daysAgo);
        } else if (hours != 0) {
            sb.append(Math.abs(hours));
            sb.append(hoursAgo);
        } else if (minutes != 0) {
            sb.append(Math.abs(minutes));
            sb.append(minutesAgo);
        } else if (seconds == 0) {
            return "0";
        } else {
            sb.append(Math.abs(seconds));
            sb.append(secondsAgo);
        }
        return sb.toString();
    }

    /**
     * Returns the current time when i is 0, otherwise 23:59:59 on the calendar day found by
     * subtracting i × 86,400,000 ms from now; i = 1 gives the last second of the previous day.
     */
    public static String getEndDateTime(int i) {
        String str = "yyyy-MM-dd HH:mm:ss";
        try {
            if (i == 0) {
                return getCurrentDateTime();
            }
            // Formatting the date, appending the time and parsing the text back yields a
            // normalised string; a ParseException returns null.
            return new SimpleDateFormat(str).format(new SimpleDateFormat(str).parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - ((((((long) i) * 1000) * 60) * 60) * 24))) + " 23:59:59"));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Gives 00:00:00 of the day i days back; unlike getEndDateTime, i = 0 gives today's midnight
     * rather than the current moment. Parse failures return null.
     */
    public static String getStartDateTime(int i) {
        try {
            Date date = new Date(System.currentTimeMillis() - ((((((long) i) * 1000) * 60) * 60) * 24));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The date-only formatter can parse the longer "yyyy-MM-dd 00:00:00" text because
            // parse(String) stops after the pattern's last field and ignores the rest.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(simpleDateFormat.parse(simpleDateFormat.format(date) + " 00:00:00"));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Full month name, in the default locale, of the day i days back, taken as the middle field
     * after splitting a "yy-MMMM-dd" string on "-".
     */
    public static String getMonthName(int i) {
        String str = "yy-MMMM-dd";
        String[] split = new SimpleDateFormat(str).format(new Date(System.currentTimeMillis() - ((((((long) i) * 1000) * 60) * 60) * 24))).split("-");
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(split[1]);
        return sb.toString();
    }

    /**
     * Four-digit year of the day i days back, the first field after splitting on "-".
     */
    public static String getYear(int i) {
        String str = "yyyy-MMM-dd";
        String[] split = new SimpleDateFormat(str).format(new Date(System.currentTimeMillis() - ((((((long) i) * 1000) * 60) * 60) * 24))).split("-");
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(split[0]);
        return sb.toString();
    }

    public static String getTimestampNow() {
        String str = "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(str).format(new Date());
    }

    /**
     * Two-digit day of month, with a leading zero such as "05", of the day i days back.
     */
    public static String getDayOfMonth(int i) {
        String str = "yyyy-MM-dd";
        String[] split = new SimpleDateFormat(str).format(new Date(System.currentTimeMillis() - ((((((long) i) * 1000) * 60) * 60) * 24))).split("-");
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(split[2]);
        return sb.toString();
    }

    /**
     * Short weekday name of the day i days back, in the default locale.
     */
    public static String getDayName(int i) {
        return new SimpleDateFormat("EEE").format(new Date(System.currentTimeMillis() - ((((((long) i) * 1000) * 60) * 60) * 24)));
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException; when no view has
     * focus, nothing happens.
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = ((Activity) context).getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Takes a window token directly, so it needs no Activity and no focused view.
     */
    public static void hideKeyboardFromWindow(Context context, IBinder iBinder) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(iBinder, 0);
    }

    /**
     * Uses the same Activity cast as hideKeyboard and requests the keyboard for whichever view
     * currently holds focus.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = ((Activity) context).getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        inputMethodManager.showSoftInput(currentFocus, 0);
    }

    /**
     * Each address line ends with "\n". No result or any
     * geocoder failure returns "".
     */
    public static String getAddressFromLocation(Context context, double latitude, double longitude) {
        try {
            // At most one result is requested; an IOException when the geocoding service is
            // unreachable is caught below and yields "".
            List<Address> fromLocation = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (fromLocation.size() > 0) {
                Address address = fromLocation.get(0);
                StringBuilder sb2 = new StringBuilder();
                // getMaxAddressLineIndex is inclusive, hence <=; when it is -1 the loop never runs
                // and an empty string is returned.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb2.append(address.getAddressLine(i));
                    sb2.append("\n");
                }
                return sb2.toString();
            }
        } catch (Exception e) {
            Log.e("GEOCODE LOCATION", e.toString());
        }
        return "";
    }

    /**
     * A font asset that fails to load is only printed, and the button keeps its current typeface.
     */
    public static void setButtonFont(Context context, Button button) {
        try {
            button.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEditTextFont(Context context, EditText editText) {
        try {
            editText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pattern dates are shown in, for formatDate.
     */
    public static String getDateFormat() {
        return "dd-MM-yyyy hh:mm:ss aa";
    }

    /**
     * Re-formats a "yyyy-MM-dd HH:mm:ss" date into pattern; text that does not parse comes back as it is.
     */
    public static String formatDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Same asset and failure handling as setButtonFont, applied to any TextView.
     */
    public static void applyFont(Context context, TextView textView) {
        try {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Ok listener is empty, so tapping it only dismisses the dialog; touching outside is
     * disabled once it is shown.
     */
    public static void showNoInternetDialog(Context context) {
        AlertDialog show = new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.internetlost)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
        show.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when activity is null. Otherwise every child of coordinatorLayout is removed so
     * only this message shows, the custom view is added and animated for 2000 ms, held for another
     * 1000 ms, slid up by its own height over 400 ms, and then the layout is emptied again.
     */
    public static void showSnackbar(Activity activity, final CoordinatorLayout coordinatorLayout, String str) {
        final View view;
        if (activity != null) {
            coordinatorLayout.removeAllViews();
            view = activity.getLayoutInflater().inflate(R.layout.snackbar_custom_view, null);
            LinearLayout linearLayout = view.findViewById(R.id.rootLL);
            TextView textView = view.findViewById(R.id.snackbar_text_new);
            // The action button of the custom layout is hidden, leaving a text-only message.
            view.findViewById(R.id.snackbar_action_new).setVisibility(View.GONE);
            linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
            textView.setTextColor(Color.WHITE);
            textView.setText(str);
            coordinatorLayout.addView(view);
            linearLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.animate().translationY(view.getHeight()).alpha(1.0f).setDuration(2000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // The exit is posted 1000 ms later on the thread that ran the animation
                    // callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.animate().translationY(-view.getHeight()).alpha(1.0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        super.onAnimationEnd(animator);
                                        if (coordinatorLayout != null) {
                                            // Clears every child, not only this view, so anything
                                            // else added to the layout in the meantime is removed
                                            // too.
                                            coordinatorLayout.removeAllViews();
                                        }
                                    }
                                });
                            }
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Any exception is logged and reported as not connected, including the NullPointerException
     * raised when getActiveNetworkInfo returns null because no network is active.
     */
    public static boolean isNetworkConnected(Context context) {
        String str = "ContentValues";
        boolean isConnected = false;
        try {
            isConnected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnected();
            return isConnected;
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("INTERNET CONNECTED EXCEPTION ");
            stringBuilder2.append(e.toString());
            Log.e(str, stringBuilder2.toString());
            return false;
        }
    }

    /**
     * Rules run in a fixed order and the message of the first failing rule is returned; an empty
     * string means every rule passed. For example, "abcdefgh1" passes the length and digit checks
     * and gets the capital-letter message.
     */
    public static String getPasswordError(Context context, String str) {
        String str2 = "";
        if (TextUtils.isEmpty(str)) {
            return context.getResources().getString(R.string.empty_password);
        }
        if (!hasValidLength(str)) {
            return context.getResources().getString(R.string.not_valid_password);
        }
        if (!hasDigit(str)) {
            return context.getResources().getString(R.string.number_password);
        }
        if (!hasUpperCase(str)) {
            return context.getResources().getString(R.string.captial_letter_password);
        }
        if (!hasLowerCase(str)) {
            return context.getResources().getString(R.string.letter_password);
        }
        if (!hasSpecialChar(str)) {
            return context.getResources().getString(R.string.specail_char_password);
        }
        // Spaces are checked last, so "Abcd 1@xy" meets every earlier rule and still gets the
        // whitespace message.
        return str.contains(" ") ? context.getResources().getString(R.string.whitespace_password) : str2;
    }
}
