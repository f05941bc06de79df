/*
 * Drives a two-level expandable settings list in which each group title maps, through childMap, to
 * a list of child strings of the form "name/flag". Group rows show the title; child rows show the
 * name and a tick image whose visibility follows the flag. Tapping a child flips the flag on
 * screen and writes the new "name/0" or "name/1" string back into the same list in childMap.
 * childMap is therefore the shared state from which callers can read the user's current choices.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wabco.eicher.R;

import java.util.HashMap;
import java.util.List;

public class SettingsExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    /**
     * Public so callers can read back toggled values. Keys must match the group titles exactly,
     * because every child lookup goes through childMap.get(groups.get(groupPosition)).
     */
    public HashMap<String, List<String>> childMap;

    public SettingsExpandableAdapter(Context context, List<String> groups, HashMap<String, List<String>> childMap) {
        this.context = context;
        this.groups = groups;
        this.childMap = childMap;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two steps: the group position gives the title, the title gives the child list, then the
        // child index picks the string.
        return this.childMap.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String text = (String) this.getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_settings_expandable_childitem, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.childitemtext);
        final ImageView alertImage = (ImageView) convertView.findViewById(R.id.alertgreentick);
        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.childparent);

        // child text has the form "name/flag", flag "1" means enabled
        final String[] alertValue = text.split("/");
        final String alertName = alertValue[0];

        textView.setText(alertName);
        // For example, "Overspeed/1" splits into "Overspeed" and "1" and shows the tick; any other
        // flag hides it. A string without "/" yields a single element, and then alertValue[1]
        // throws ArrayIndexOutOfBoundsException.
        if(alertValue[1].equals("1")){
            alertImage.setVisibility(View.VISIBLE);
        }else{
            alertImage.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind because a recycled row may now show a different
        // child; it captures this bind's positions and tick image.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-reads the stored string rather than the captured text, so repeated taps
                // alternate: "Overspeed/0" becomes "Overspeed/1", and the next tap turns it back
                // to "Overspeed/0".
                String txt = (String) getChild(groupPosition,childPosition);
                String[] currentText= txt.split("/");

                Log.i("text","--->"+ getChild(groupPosition,childPosition));
                //alert clicked
                if(currentText[1].equals("0")){
                    //activate
                    alertImage.setVisibility(View.VISIBLE);
                    // List.set replaces the entry in place, so the child lists handed to the
                    // constructor must allow modification.
                    childMap.get(groups.get(groupPosition)).set(childPosition,currentText[0]+"/1");
                }else{
                    //de-activate
                    alertImage.setVisibility(View.GONE);
                    childMap.get(groups.get(groupPosition)).set(childPosition,currentText[0]+"/0");
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childMap.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String text = (String) this.getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent; the expandable list attaches the returned row itself.
            convertView = inflater.inflate(R.layout.adapter_settings_expandable_groupitem, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.groupitemtext);
        textView.setText(text);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
