/*
 * Presents a dialog with two choices, add a zone or assign a zone, plus a close control. The
 * ItemCallback that receives the choice comes in the arguments as a Serializable under
 * add_geo_zone_dialog_listener. Each choice calls its listener method and then dismisses; close
 * only dismisses.
 */
package app.alerts.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.listener.ItemCallback;

import com.cylero.android.app.viewer.views.CustomFontBoldTextView;
import com.wabco.eicher.R;

public class GeoZoneDialogFragment extends DialogFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_geozone_fragment, container, false);
        closeImageView = view.findViewById(R.id.close_img_view_id);
        addZoneLayout = view.findViewById(R.id.linearLayout_add_zone);
        assignZoneLayout = view.findViewById(R.id.linearLayout_assign_zone);
        // The arguments must carry this key for the two choices to work; without it listener stays
        // null.
        if (getArguments() != null
                && getArguments().containsKey("add_geo_zone_dialog_listener")) {
            listener = (ItemCallback) getArguments().getSerializable("add_geo_zone_dialog_listener");
        }
        // Add-zone reports onAddGeoZone and assign-zone reports onAssignGeoZone. The callback fires before
        // dismiss().
        addZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddGeoZone();
                dismiss();
            }
        });
        assignZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAssignGeoZone();
                dismiss();
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * The view fields are filled in onCreateView; listener is only set when the arguments carry
     * it.
     */
    CustomFontBoldTextView closeImageView;
    LinearLayout addZoneLayout;
    LinearLayout assignZoneLayout;
    ItemCallback listener;

}
