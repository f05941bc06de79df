/*
 * Shows report rows in a RecyclerView list. Each row is a StringListHolder whose items line up by
 * index with a shared array of column keys. onCreateViewHolder inflates a row layout, and
 * onBindViewHolder marks the holder non-recyclable before handing it to bindRow. bindRow builds
 * one TextView per item, labels it by report path and key, hides items whose text is "null", and
 * appends it to the row's linear layout. On location-bearing report paths, bindRow also sets the
 * address icon's visibility and sends a tap on it to the hosting ReportDetailsActivity's address
 * lookup, or to a toast when no location is held. A tap on the whole row goes to the
 * ViewPositionListener set through setListener, along with the group index and adapter position.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ViewPositionListener;
import app.model.StringListHolder;
import util.ToastUtils;
import com.cylero.android.app.viewer.activities.ReportDetailsActivity;
import com.wabco.eicher.R;

import java.util.ArrayList;

/**
 * The constructor sets every field once, except latitude, longitude and currentKey. bindRow
 * rewrites those three on each item, and all rows of the adapter share them rather than keeping
 * their own copy.
 */
public class ReportDetailsAdapter extends RecyclerView.Adapter<ReportDetailsAdapter.ReportViewHolder> {

    /**
     * Used only as the host for the no-address toast. Resources, colours and the new TextViews all
     * come from context.
     */
    Activity activity;
    /**
     * Must be a ReportDetailsActivity whenever the address icon can be tapped, because the click
     * handler casts it to that type. Any other context throws ClassCastException on the tap.
     */
    Context context;
    /**
     * Holds the caller's list by reference, with no copy. Item count and bound text follow later
     * changes to that list once the adapter is notified of them.
     */
    ArrayList<StringListHolder> rows;
    /**
     * Compared case-insensitively against fixed paths such as "/TravelReport" to pick labels and
     * location handling. A path matching none of them falls through to the generic label format.
     */
    String reportPath;
    /**
     * Not read while binding. It is only passed through to the listener when a row is tapped.
     */
    int groupIndex;
    ViewPositionListener listener;
    /**
     * Entry i names item i of every row, so the order of keys must match the order of items inside
     * each StringListHolder.
     */
    String[] columnKeys;
    /**
     * latitude and longitude hold either a split "lat,lng" pair or, for idle and travel reports,
     * the start and end location texts. They are never reset between rows, so a row with no
     * location column keeps whatever the previously bound row left in them. currentKey is the
     * trimmed key of the item being bound.
     */
    String latitude, longitude, currentKey;

    /**
     * keyNames is stored as columnKeys without copying. listener stays null until setListener is
     * called, so row taps do nothing before then.
     */
    public ReportDetailsAdapter(Activity activity, Context context, int groupIndex, String reportPath, ArrayList<StringListHolder> rows, String[] keyNames) {
        this.activity = activity;
        this.context = context;
        this.rows = rows;
        this.groupIndex = groupIndex;
        this.reportPath = reportPath;
        columnKeys = keyNames;
    }

    /**
     * Runs once per bind and only appends views to holder.rowLayout, never removing any. That is
     * why onBindViewHolder stops the holder from being recycled. For each item i it does three
     * steps in order: it replaces the address-icon click handler, updates the icon's visibility
     * from location columns, then sets the item TextView's label and visibility and adds it to the
     * row.
     */
    private void bindRow(ReportViewHolder holder, final int position) {

        // A single LayoutParams object is shared by every TextView in the row. The margins are raw
        // pixels, 5 on each side of every view.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        final TextView[] tvs;
        // One TextView per item in this row. columnKeys[i] labels
        // items[i], so columnKeys must have at least as many entries as the longest row, or the
        // key lookup below throws ArrayIndexOutOfBoundsException.
        tvs = new TextView[rows.get(position).getItems().size()];
        for (int i = 0; i < rows.get(position).getItems().size(); i++) {

            tvs[i] = new TextView(context);
            tvs[i].setLayoutParams(params);
            tvs[i].setTextColor(context.getResources().getColor(R.color.black));
            // setTextSize with one float argument is in scaled pixels, while the padding on the
            // next line is in raw pixels.
            tvs[i].setTextSize(16);
            tvs[i].setPadding(10, 2, 10, 2);

            // trim() lets keys with surrounding spaces still match the case-insensitive
            // comparisons below. An empty key throws StringIndexOutOfBoundsException once it
            // reaches a generic label, because of substring(0, 1).
            currentKey = columnKeys[i].trim();
            // The icon listener is replaced on every pass of the item loop, so only the last one
            // set stays on the icon. Each one captures the same position and re-reads rows and
            // columnKeys when tapped, so they all behave alike. The guard inside checks the shared
            // latitude and longitude fields at tap time, not the lt and ln values it passes on.
            holder.addressIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /*FaultCode Report*/
                    if (reportPath.equalsIgnoreCase("/FaultCodeReport")) {
                        // Scans every column of the tapped row for the fault-location key. The
                        // value must contain a comma, because location[1] is read and a value
                        // without one throws ArrayIndexOutOfBoundsException. For "12.9,77.6", the
                        // activity receives "12.9" and "77.6".
                        for (int j = 0; j < rows.get(position).getItems().size(); j++) {
                            if (columnKeys[j].trim().equalsIgnoreCase("faultlocation")) {
                                String[] location = rows.get(position).getItems().get(j).toString().split(",");
                                String lt = location[0];
                                String ln = location[1];
                                // lt and ln come from the tapped row, but this guard reads the
                                // adapter-wide fields as the most recently bound row left them. On
                                // the fault-code path, a split never yields null, so both fields
                                // are non-null once any fault location has been bound.
                                if (latitude != null && longitude != null) {
                                    ((ReportDetailsActivity) context).loadAddresses(lt, ln);
                                } else {
                                    // The no_add_found toast shows only while either shared field
                                    // is still null, meaning no bound row has filled it yet.
                                    ToastUtils.showToast(activity, context, context.getResources().getString(R.string.no_add_found));
                                }

                            }
                        }
                        /*IdleReport*/
                    } else if (reportPath.equalsIgnoreCase("/IdleReport") || reportPath.equalsIgnoreCase("/IdleAcReport")) {
                        // For the idle reports the two arguments are the start-location text and
                        // the end-location text, not a split latitude and longitude pair. The lookup
                        // runs once, when both columns of the row have been read.
                        String lt = null, ln = null;
                        // Two kinds of column can start the lookup in the idle branch. One is the
                        // start-and-end pair. The other is a single comma-separated "location"
                        // column, handled in the else branch below.
                        for (int j = 0; j < rows.get(position).getItems().size(); j++) {
                            if (columnKeys[j].trim().equalsIgnoreCase("startLocation") || columnKeys[j].trim().equalsIgnoreCase("endlocation")) {
                                if (columnKeys[j].trim().equalsIgnoreCase("startLocation")) {
                                    lt = rows.get(position).getItems().get(j).toString();
                                }
                                if (columnKeys[j].trim().equalsIgnoreCase("endLocation")) {
                                    ln = rows.get(position).getItems().get(j).toString();
                                }
                                // The lookup waits until both texts of the pair have been read. A
                                // repeated start or end key later in the same row would call
                                // loadAddresses again with the updated pair.
                                if (lt == null || ln == null) {
                                    continue;
                                }

                                if (latitude != null && longitude != null) {
                                    ((ReportDetailsActivity) context).loadAddresses(lt, ln);
                                } else {
                                    ToastUtils.showToast(activity, context, context.getResources().getString(R.string.no_add_found));
                                }


                            } else

                            if (columnKeys[j].trim().equalsIgnoreCase("location")) {
                                // Overwrites the same lt and ln that the start and end columns
                                // use, so the order of these columns in the row decides which pair
                                // any later call receives.
                                String[] location = rows.get(position).getItems().get(j).toString().split(",");
                                lt = location[0];
                                ln = location[1];
                                if (latitude != null && longitude != null) {
                                    ((ReportDetailsActivity) context).loadAddresses(lt, ln);
                                } else {
                                    ToastUtils.showToast(activity, context, context.getResources().getString(R.string.no_add_found));
                                }
                            }
                        }
                        /*Overspeed Report*/
                    } else if (reportPath.equalsIgnoreCase("/OverSpeedReport")) {
                        // Same comma-split lookup as the fault-code branch, keyed on the GPS
                        // location column.
                        for (int j = 0; j < rows.get(position).getItems().size(); j++) {
                            if (columnKeys[j].trim().equalsIgnoreCase("GpsLocation")) {
                                String[] location = rows.get(position).getItems().get(j).toString().split(",");
                                String lt = location[0];
                                String ln = location[1];
                                if (latitude != null && longitude != null) {
                                    ((ReportDetailsActivity) context).loadAddresses(lt, ln);
                                } else {
                                    ToastUtils.showToast(activity, context, context.getResources().getString(R.string.no_add_found));
                                }

                            }
                        }
                        /*Stoppage Report*/
                    } else if (reportPath.equalsIgnoreCase("/StoppageReport")) {
                        // Same comma-split lookup again, keyed on the "location" column.
                        for (int j = 0; j < rows.get(position).getItems().size(); j++) {
                            if (columnKeys[j].trim().equalsIgnoreCase("location")) {
                                String[] location = rows.get(position).getItems().get(j).toString().split(",");
                                String lt = location[0];
                                String ln = location[1];
                                if (latitude != null && longitude != null) {
                                    ((ReportDetailsActivity) context).loadAddresses(lt, ln);
                                } else {
                                    ToastUtils.showToast(activity, context, context.getResources().getString(R.string.no_add_found));
                                }

                            }
                        }
                        /*Travel Report*/
                    } else if (reportPath.equalsIgnoreCase("/TravelReport")) {
                        // Same start-and-end pairing as the idle reports, but without the single
                        // "location" column as a fallback.
                        String lt = null, ln = null;
                        for (int j = 0; j < rows.get(position).getItems().size(); j++) {
                            if (columnKeys[j].trim().equalsIgnoreCase("startLocation") || columnKeys[j].trim().equalsIgnoreCase("endlocation")) {
                                if (columnKeys[j].trim().equalsIgnoreCase("startLocation")) {
                                    lt = rows.get(position).getItems().get(j).toString();
                                }
                                if (columnKeys[j].trim().equalsIgnoreCase("endLocation")) {
                                    ln = rows.get(position).getItems().get(j).toString();
                                }
                                if (lt == null || ln == null) {
                                    continue;
                                }

                                if (latitude != null && longitude != null) {
                                    ((ReportDetailsActivity) context).loadAddresses(lt, ln);
                                } else {
                                    ToastUtils.showToast(activity, context, context.getResources().getString(R.string.no_add_found));
                                }

                            }

                        }
                    }
                }

            });

            // Decides whether the address icon is shown for this row. A later matching column
            // overwrites the fields, so the last matching column in the row decides. For example,
            // "null,null" hides the icon, while "12.9,77.6" shows it. A value without a comma, such
            // as "null", has no longitude and reads as "null" for it.
            if (reportPath.equalsIgnoreCase("/FaultCodeReport")) {
                if (currentKey.equalsIgnoreCase("faultlocation")) {
                    String[] latlng = rows.get(position).getItems().get(i).toString().split(",");
                    latitude = latlng[0];
                    // Only the first two parts of the split are kept, so "1,2,3" gives latitude
                    // "1" and longitude "2".
                    longitude = latlng.length > 1 ? latlng[1] : "null";
                    if (latitude == null && longitude == null) {
                        holder.addressIcon.setVisibility(View.GONE);
                    } else if (latitude.equalsIgnoreCase("null") && longitude.equalsIgnoreCase("null")) {
                        holder.addressIcon.setVisibility(View.GONE);
                    } else {
                        holder.addressIcon.setVisibility(View.VISIBLE);
                    }

                }

            } else if (reportPath.equalsIgnoreCase("/IdleReport") || reportPath.equalsIgnoreCase("/IdleAcReport")) {
                // Start and end texts go into latitude and longitude one column at a time, and
                // visibility is decided again after each. The state after the later of the two
                // columns is what sticks. For example, start "Depot" with end "null" leaves the
                // icon visible, because only both being "null" hides it. Until this row's second
                // column is reached, the other field still holds the previous row's value.
                if (currentKey.equalsIgnoreCase("startLocation") || currentKey.equalsIgnoreCase("endlocation")) {
                    if (currentKey.equalsIgnoreCase("startLocation")) {
                        latitude = rows.get(position).getItems().get(i).toString();
                    }
                    if (currentKey.equalsIgnoreCase("endLocation")) {
                        longitude = rows.get(position).getItems().get(i).toString();
                    }

                    // Either field can still be null here on the first bound row when only one of
                    // the pair has been read. That is why the "null"-text test below checks each
                    // field for null before calling equalsIgnoreCase.
                    if (latitude == null && longitude == null) {
                        holder.addressIcon.setVisibility(View.GONE);
                    } else if (latitude != null && latitude.equalsIgnoreCase("null") && longitude != null && longitude.equalsIgnoreCase("null")) {
                        holder.addressIcon.setVisibility(View.GONE);
                    } else {
                        holder.addressIcon.setVisibility(View.VISIBLE);
                    }

                } else {
                    // In the idle reports, a plain "location" column is split like the fault-code
                    // value. If it comes after the start and end columns, it replaces what they
                    // set.
                    if (currentKey.equalsIgnoreCase("location")) {
                        String[] latlng = rows.get(position).getItems().get(i).toString().split(",");
                        latitude = latlng[0];
                        longitude = latlng.length > 1 ? latlng[1] : "null";
                        if (latitude == null && longitude == null) {
                            holder.addressIcon.setVisibility(View.GONE);
                        } else if (latitude.equalsIgnoreCase("null") && longitude.equalsIgnoreCase("null")) {
                            holder.addressIcon.setVisibility(View.GONE);
                        } else {
                            holder.addressIcon.setVisibility(View.VISIBLE);
                        }

                    }
                }

            } else if (reportPath.equalsIgnoreCase("/OverSpeedReport")) {
                // The overspeed report takes its pair from the GPS location column, split on the
                // comma as above.
                if (currentKey.equalsIgnoreCase("GpsLocation")) {
                    String[] latlng = rows.get(position).getItems().get(i).toString().split(",");
                    latitude = latlng[0];
                    longitude = latlng.length > 1 ? latlng[1] : "null";
                    if (latitude == null && longitude == null) {
                        holder.addressIcon.setVisibility(View.GONE);
                    } else if (latitude.equalsIgnoreCase("null") && longitude.equalsIgnoreCase("null")) {
                        holder.addressIcon.setVisibility(View.GONE);
                    } else {
                        holder.addressIcon.setVisibility(View.VISIBLE);
                    }

                }
            } else if (reportPath.equalsIgnoreCase("/StoppageReport")) {
                // The stoppage report uses the "location" column in the same way.
                if (currentKey.equalsIgnoreCase("location")) {
                    String[] latlng = rows.get(position).getItems().get(i).toString().split(",");
                    latitude = latlng[0];
                    longitude = latlng.length > 1 ? latlng[1] : "null";
                    if (latitude == null && longitude == null) {
                        holder.addressIcon.setVisibility(View.GONE);
                    } else if (latitude.equalsIgnoreCase("null") && longitude.equalsIgnoreCase("null")) {
                        holder.addressIcon.setVisibility(View.GONE);
                    } else {
                        holder.addressIcon.setVisibility(View.VISIBLE);
                    }

                }
            } else if (reportPath.equalsIgnoreCase("/TravelReport")) {
                // Same pairing rules as the idle reports. For example, a row with start "null" and
                // end "null" hides the icon.
                if (currentKey.equalsIgnoreCase("startLocation") || currentKey.equalsIgnoreCase("endlocation")) {
                    if (currentKey.equalsIgnoreCase("startLocation")) {
                        latitude = rows.get(position).getItems().get(i).toString();
                    }
                    if (currentKey.equalsIgnoreCase("endLocation")) {
                        longitude = rows.get(position).getItems().get(i).toString();
                    }

                    if (latitude == null && longitude == null) {
                        holder.addressIcon.setVisibility(View.GONE);
                    } else if (latitude != null && latitude.equalsIgnoreCase("null")
                            && longitude != null && longitude.equalsIgnoreCase("null")) {
                        holder.addressIcon.setVisibility(View.GONE);
                    } else {
                        holder.addressIcon.setVisibility(View.VISIBLE);
                    }

                }

            }

            // The item's own text decides its TextView. A trimmed, case-insensitive "null", such
            // as " NULL ", gets the no_value placeholder and is hidden. Any other text gets a
            // label chosen by report path and key. The location steps above ran whatever this text
            // is.
            if (!rows.get(position).getItems().get(i).toString().trim().equalsIgnoreCase("null")) {
                // Each path branch maps known keys to fixed display labels and ends with a generic
                // label built from the key with its first letter upper-cased. For example, key
                // "avgSpeed" with value "40" shows as "AvgSpeed : 40".
                if (reportPath.equalsIgnoreCase("/TravelReport")) {
                    if (currentKey.equalsIgnoreCase("distanceTraveled")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Distance (KM) : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("createdDate")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Date : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("moveTime")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Running (HH:mm) : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("idleTime")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Idle Time (HH:mm) : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("endOdometer")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("End Odometer : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("startOdometer")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Start Odometer : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("startLocation")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Start Location : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("endlocation")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("End Location : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("VehicleNo")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Vehicle No : " + rows.get(position).getItems().get(i).toString());
                    } else {
                        tvs[i].setText(currentKey.substring(0, 1).toUpperCase() + currentKey.substring(1) + " : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    }
                } else if (reportPath.equalsIgnoreCase("/StoppageReport")) {
                    if (currentKey.equalsIgnoreCase("VehicleNo")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Vehicle No : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("StoppageTime")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Stoppage Time (hh:mm) : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("gpsintervel")) {
                        // The GPS interval column gets its text but stays hidden, so it takes up
                        // no space in the row.
                        tvs[i].setVisibility(View.GONE);
                        tvs[i].setText("GPS Intervel : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("starttime")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Start Time : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("endtime")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("End Time : " + rows.get(position).getItems().get(i).toString());
                    } else {
                        tvs[i].setText(currentKey.substring(0, 1).toUpperCase() + currentKey.substring(1) + " : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    }
                } else if (reportPath.equalsIgnoreCase("/OverSpeedReport")) {
                    if (currentKey.equalsIgnoreCase("orgname")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Organization : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("vehicleno")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Vehicle No : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("datetime")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Date Time : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("gpslocation")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("GPS Location : " + rows.get(position).getItems().get(i).toString());
                    } else {
                        tvs[i].setText(currentKey.substring(0, 1).toUpperCase() + currentKey.substring(1) + " : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    }
                } else if (reportPath.equalsIgnoreCase("/GeoFenceReport")) {
                    if (currentKey.equalsIgnoreCase("startTime")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Date : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("vehicleno")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Vehicle No : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("zoneindate")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Zone-In-Date : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("zoneoutdate")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Zone-Out-Date : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("ZoneName")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Zone Name : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("fuellevel")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Fuel Level : " + rows.get(position).getItems().get(i).toString());
                    } else {
                        tvs[i].setText(currentKey.substring(0, 1).toUpperCase() + currentKey.substring(1) + " : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    }
                } else if (reportPath.equalsIgnoreCase("/FaultCodeReport")) {
                    if (currentKey.equalsIgnoreCase("chassisNo")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("VIN No : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("VehicleNo")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Vehicle No : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("last_occurance")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Last Occurance : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("first_occurance")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("First Occurance : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("Occurance_count")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Occurance Count : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("spn")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("SPN : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("fmi")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("FMI : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("cm")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("CM : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("faultLocation")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Fault Location : " + rows.get(position).getItems().get(i).toString());

                    } else if (currentKey.equalsIgnoreCase("faultclosedTime")) {
                        // The fault cleared time is also filled in but kept hidden.
                        tvs[i].setVisibility(View.GONE);
                        tvs[i].setText("Fault Cleared Time : " + rows.get(position).getItems().get(i).toString());
                    } else {
                        tvs[i].setText(currentKey.substring(0, 1).toUpperCase() + currentKey.substring(1) + " : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    }
                } else if (reportPath.equalsIgnoreCase("/IdleReport") || reportPath.equalsIgnoreCase("/IdleAcReport")) {
                    if (currentKey.equalsIgnoreCase("createdDate")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Date : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("vehicleno")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Vehicle No : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("startlocation")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Start Location : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("endlocation")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("End Location : " + rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("idletime")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        tvs[i].setText("Idle Time (hh:mm) : " + rows.get(position).getItems().get(i).toString());
                    } else {
                        tvs[i].setText(currentKey.substring(0, 1).toUpperCase() + currentKey.substring(1) + " : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    }
                } else if (reportPath.equalsIgnoreCase("/CanDetailReport")) {
                    // These four status keys take their text from formatStatusText, which turns
                    // numeric codes into words instead of showing the raw value.
                    if (currentKey.equalsIgnoreCase("RedStop")
                            || currentKey.equalsIgnoreCase("MalfunctionLamp")
                            || currentKey.equalsIgnoreCase("ignition")
                            || currentKey.equalsIgnoreCase("gpsStatus")) {
                        tvs[i].setVisibility(View.VISIBLE);
                        formatStatusText(tvs[i], currentKey, rows.get(position).getItems().get(i).toString());
                    } else if (currentKey.equalsIgnoreCase("CumulativeFuelConsumption")) {
                        tvs[i].setText("Cumulative Fuel Consumed (Ltr) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("odometerReading")) {
                        tvs[i].setText("Odometer Reading (km) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("EngineSpeed")) {
                        tvs[i].setText("Engine Speed (rpm) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("FuelLevel")) {
                        tvs[i].setText("Fuel Level (%) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("EngineOpHours")) {
                        tvs[i].setText("Engine Operation Hours (hrs) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("Speed")) {
                        tvs[i].setText("Vehicle Speed (kmph) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("EngineOilPressure")) {
                        tvs[i].setText("Engine Oil Pressure (kPa) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("EngineCoolantTemp")) {
                        tvs[i].setText("Engine Coolant Temp (C) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("PeriodIgnitionStatus")) {
                        tvs[i].setText("Periodic Ignition Status : " + rows.get(position).getItems().get(i).toString());
                        // The periodic ignition status is filled in but hidden, while the portal
                        // ignition status below is shown.
                        tvs[i].setVisibility(View.GONE);
                    } else if (currentKey.equalsIgnoreCase("PortalIgnitionStatus")) {
                        tvs[i].setText("Portal Ignition Status : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else {
                        tvs[i].setText(currentKey.substring(0, 1).toUpperCase() + currentKey.substring(1) + " : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    }
                }
                /*Vehicle Running Report*/
                else if (reportPath.equalsIgnoreCase("/VehicleRunningReport")) {
                    if (currentKey.equalsIgnoreCase("idleEngineHrs")) {
                        tvs[i].setText("Idle Engine Hours (hh:mm) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("moveEngineHrs")) {
                        tvs[i].setText("Drive Engine Hours (hh:mm) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("tripDistance")) {
                        tvs[i].setText("Distance Travelled(Km) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("tripFuel")) {
                        tvs[i].setText("Total Fuel Utilization(L) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("avgTripFuel")) {
                        tvs[i].setText("Average Fuel Utilization(L) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("harshBreaking")) {
                        tvs[i].setText("Harsh Usage - Accelartion Count : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("violentCount")) {
                        tvs[i].setText("Overspeeding Count : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("violentHrs")) {
                        tvs[i].setText("Overspeeding Duration(Hrs) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("avgfuelconsumedkmL")) {
                        tvs[i].setText("Avg Fuel Consumed (Km/L) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("overspeedCount")) {
                        // The value is parsed as a double and cast to int, which truncates toward
                        // zero: "3.0" shows 3 and "2.9" shows 2. Values beyond the int range clamp
                        // to Integer.MAX_VALUE or MIN_VALUE. Non-numeric text throws
                        // NumberFormatException, which is not caught here.
                        Integer overspeedvalue = (int) Double.parseDouble(rows.get(position).getItems().get(i).toString());
                        tvs[i].setText("Overspeed Count : " + String.valueOf(overspeedvalue));
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("DriverName")) {
                        tvs[i].setText("Driver Name : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("VehicleNo")) {
                        // In this report the vehicle number column is shown under the label "Truck
                        // ID".
                        tvs[i].setText("Truck ID : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("VinNumber")) {
                        tvs[i].setText("VIN Number : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("DistanceTraveled")) {
                        tvs[i].setText("Distance Traveled (Km) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("FuelConsumed")) {
                        tvs[i].setText("Fuel Consumed (L) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("TotalEngineHrs")) {
                        tvs[i].setText("Total Engine Hours (hh:mm) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("HarshAccelerationCount")) {
                        tvs[i].setText("Harsh Acceleration Count : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("HarshBrakeCount")) {
                        tvs[i].setText("Harsh Brake Count : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("Overspeeddurationtime")) {
                        tvs[i].setText("Overspeed Duration Time (hh:mm) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else if (currentKey.equalsIgnoreCase("maxspeed")) {
                        tvs[i].setText("Max Speed (Km/h) : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    } else {
                        tvs[i].setText(currentKey.substring(0, 1).toUpperCase() + currentKey.substring(1) + " : " + rows.get(position).getItems().get(i).toString());
                        tvs[i].setVisibility(View.VISIBLE);
                    }

                } else {


                    // Paths with no mapping of their own show every column generically. Hyphens in
                    // the key become spaces, so "engine-temp" with "90" shows as "Engine temp :
                    // 90". The changed currentKey is overwritten on the next item, so the change
                    // affects only this label.
                    if (currentKey.contains("-")) {
                        currentKey = currentKey.replace("-", " ");

                    }


                    tvs[i].setText(currentKey.substring(0, 1).toUpperCase() + currentKey.substring(1) + " : " + rows.get(position).getItems().get(i).toString());
                    tvs[i].setVisibility(View.VISIBLE);
                }

            } else {
                // The hidden placeholder still gets a label. If its visibility were later changed,
                // it would show the key followed by the no_value text.
                tvs[i].setText(currentKey.substring(0, 1).toUpperCase() + currentKey.substring(1) + " : " + context.getResources().getString(R.string.no_value));
                tvs[i].setVisibility(View.GONE);
            }
            // Every item, shown or hidden, is added in column order. A freshly created holder
            // therefore ends up with exactly one child per item.
            holder.rowLayout.addView(tvs[i]);
        }


    }

    /**
     * Writes a status line onto view. bindRow passes the key already trimmed. The default label is
     * the key with its first letter upper-cased, while RedStop and MalfunctionLamp get spaced
     * labels instead.
     */
    private void formatStatusText(TextView view, String key, String value) {
        String text = key.substring(0, 1).toUpperCase() + key.substring(1) + " : ";


        if (key.equalsIgnoreCase("RedStop")) {
            text = "Red Stop" + " : ";
        } else if (key.equalsIgnoreCase("MalfunctionLamp")) {
            text = "Malfunction Lamp" + " : ";
        }


        if (key.trim().equalsIgnoreCase("RedStop") || key.trim().equalsIgnoreCase("MalfunctionLamp") || key.trim().equalsIgnoreCase("ignition")) {
            // Only the exact text "0" reads as off. Any other value, including "1", "2" or an
            // empty string, reads as on.
            if (value.equalsIgnoreCase("0")) {
                text += context.getResources().getString(R.string.off);
            } else {
                text += context.getResources().getString(R.string.on);
            }

            view.setText(text);
        } else if (key.trim().equalsIgnoreCase("gpsStatus")) {

            // The GPS status line ignores the default label and starts from the vehicle_status
            // resource plus a space. Codes "0", "1" and "2" map to stop, moving and idle. Anything
            // else, such as "3", maps to ready_move.
            String vehicleStatus = context.getResources().getString(R.string.vehicle_status) + " ";
            if (value.equalsIgnoreCase("0")) {
                vehicleStatus += context.getResources().getString(R.string.stop);
            } else if (value.equalsIgnoreCase("1")) {
                vehicleStatus += context.getResources().getString(R.string.moving);
            } else if (value.equalsIgnoreCase("2")) {
                vehicleStatus += context.getResources().getString(R.string.idle_small_txt);
            } else {
                vehicleStatus += context.getResources().getString(R.string.ready_move);
            }

            view.setText(vehicleStatus);
        } else if (key.trim().equalsIgnoreCase("Createddate")) {
            // "yyyy-MM-dd time" becomes "dd-MM-yyyy time"
            String[] dateTime = value.split(" ");
            String[] date = dateTime[0].split("-");
            String changedDateFormat = date[2] + "-" + date[1] + "-" + date[0]+" "+ dateTime[1];
            text+=changedDateFormat;
            view.setText(text);
        }
    }

    @Override
    public int getItemCount() {
        // One list row per StringListHolder, so an empty list shows nothing.
        return rows.size();
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, final int position) {
        // bindRow only appends TextViews, so a reused holder bound again would show its old views
        // plus a second set. Marking it non-recyclable keeps it out of the reuse pool, so rows
        // scrolled back into view get a newly created holder.
        holder.setIsRecyclable(false);
        bindRow(holder, position);


    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself. Passing
        // parent still lets the layout's own root layout parameters take effect.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_report_details_list_view_base, parent, false);
        return new ReportViewHolder(view);
    }

    public class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * rowLayout is the container bindRow fills with TextViews. addressIcon is the icon whose
         * visibility and click handler bindRow sets.
         */
        LinearLayout rowLayout;
        ImageView addressIcon;

        public ReportViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.list_layout);
            addressIcon = itemView.findViewById(R.id.address_info_img);


            // A tap on the row reaches onClick, which tells the listener set by setListener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the tap lands while
                // the adapter's data is being updated, and the listener receives that value as is.
                // groupIndex is the value given to the constructor, passed along unchanged.
                listener.onItemMoved(v, groupIndex, getAdapterPosition());

            }
        }
    }

    /**
     * Can be called at any time, even after rows are bound, because onClick reads the field on
     * each tap. Passing null turns row taps off.
     */
    public void setListener(ViewPositionListener listener) {
        this.listener = listener;
    }

}
