/*
 * Builds a two-level list of TripRecord entries. Each group row shows a record's name, and under
 * it are the child records mapped to that group, each showing its name and vehicle counts. Child
 * rows are reused through a ChildViewHolder stored as the view's tag, so view lookups and typeface
 * setup run only when a row is first inflated. Tapping a child stores its id and name in
 * preferences and opens the landing screen for it. The group list and the children map must agree:
 * every group needs an entry in the map.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylero.android.app.viewer.activities.LandingActivity;
import com.wabco.eicher.R;

import java.util.HashMap;
import java.util.List;

import api.model.TripRecord;
import app.manager.ManagerRegistry;

public class OrgExpandableListAdapter extends BaseExpandableListAdapter {

    private List<TripRecord> groups;
    /**
     * Keyed by the group record itself, so lookups rely on TripRecord's equals and hashCode. A
     * group with no entry gives a null list, and getChild and getChildrenCount then throw
     * NullPointerException.
     */
    private HashMap<TripRecord, List<TripRecord>> childrenMap;
    private LayoutInflater inflater;
    private Context context;
    Typeface typeface;

    public OrgExpandableListAdapter(Context context, List<TripRecord> groups, HashMap<TripRecord, List<TripRecord>> childrenMap) {
        this.context = context;
        this.groups = groups;
        this.childrenMap = childrenMap;
        // The font is loaded once per adapter and shared by every child row's count fields; the
        // name field keeps the layout's own font.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        TripRecord group = groups.get(groupPosition);
        List<TripRecord> children = childrenMap.get(group);
        return children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0; because hasStableIds reports false, the list does not use
        // these ids to track rows.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;

        final TripRecord org = (TripRecord) getChild(groupPosition, childPosition);

        // Only a fresh row looks up its views and sets the typeface; a recycled row gets its
        // holder back from the tag set below.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_org_list_item, null);

            holder = new ChildViewHolder();
            holder.orgNameText = (TextView) convertView.findViewById(R.id.org_land_adap_org_name_tv);
            holder.totalCarsText = (TextView) convertView.findViewById(R.id.org_land_adap_total_cars_tv);
            holder.movingText = (TextView) convertView.findViewById(R.id.org_land_adap_moving_tv);
            holder.idleText = (TextView) convertView.findViewById(R.id.org_land_adap_idle_tv);
            holder.stopText = (TextView) convertView.findViewById(R.id.org_land_adap_stop_tv);
            holder.notConnectedText = (TextView) convertView.findViewById(R.id.org_land_adap_not_connected_tv);
            holder.container = (LinearLayout) convertView.findViewById(R.id.org_land_lin_layout);
            holder.relativeContainer = (RelativeLayout) convertView.findViewById(R.id.org_land_rel_layout);

            holder.totalCarsText.setTypeface(typeface);
            holder.movingText.setTypeface(typeface);
            holder.idleText.setTypeface(typeface);
            holder.stopText.setTypeface(typeface);
            holder.notConnectedText.setTypeface(typeface);

            convertView.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.orgNameText.setText(org.getName());
        // Fields are shown as they come. A total of "12" renders "Total Vehicles : 12", and a moving count "3"
        // renders "( 3 )".
        holder.totalCarsText.setText("Total Vehicles : " + org.getTotalVehicles());
        holder.movingText.setText("( " + org.getMovingCount() + " )");
        holder.idleText.setText("( " + org.getIdleCount() + " )");
        holder.stopText.setText("( " + org.getStopCount() + " )");
        holder.notConnectedText.setText("( " + org.getNotConnectedCount() + " )");

        // Both containers get new listeners on every bind, so a recycled row opens the record it
        // now shows, not the one it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrganization(org);
            }
        });

        holder.relativeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrganization(org);
            }
        });

        return convertView;
    }

    /**
     * Writes the chosen record's id under "orgidvalue" and its name under "childorgname", and sets
     * "no_back" to false. It then starts the landing screen with "transport_menu" set to the
     * string "true" and "transport_name" set to the name. All preference writes happen before
     * startActivity is called.
     */
    public void openOrganization(TripRecord org) {


        ManagerRegistry.getInstance().getPreferencesManager(context).putString("orgidvalue", org.getId());
        ManagerRegistry.getInstance().getPreferencesManager(context).putBoolean("no_back", false);
        Intent orgIntent = new Intent(context, LandingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("transport_menu", "true");
        bundle.putString("transport_name", org.getName());
        ManagerRegistry.getInstance().getPreferencesManager(context).putString("childorgname", org.getName());
        orgIntent.putExtras(bundle);
        context.startActivity(orgIntent);
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        TripRecord group = groups.get(groupPosition);
        List<TripRecord> children = childrenMap.get(group);
        return children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;

        TripRecord organization = (TripRecord) getGroup(groupPosition);

        // Group rows follow the same holder pattern as child rows, with only the name view cached.
        if (convertView == null) {

            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.adapter_customer_header_layout, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.customer_name);
            convertView.setTag(holder);

        } else {

            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.nameText.setText(organization.getName());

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

    /**
     * Caches a child row's views so that binding a recycled row skips findViewById.
     */
    public class ChildViewHolder {
        TextView orgNameText;
        TextView totalCarsText;
        TextView movingText;
        TextView idleText;
        TextView stopText;
        TextView notConnectedText;
        LinearLayout container;
        RelativeLayout relativeContainer;

    }

    public class GroupViewHolder {
        TextView nameText;
    }
}
