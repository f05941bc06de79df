/*
 * Supplies the rows of a list-style menu, each an icon beside a label, from one of two sources
 * picked at construction: plain label strings or key/value pairs. The useKeyValue flag set by the
 * constructor decides which list getCount, getItem and getView read, so only the list that matches
 * the flag is filled and the other stays null. getView reuses row views through a holder kept in
 * the view's tag. It picks each icon by comparing the key (key/value mode) or the label text
 * (string mode) against fixed values, ignoring case.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wabco.eicher.R;

import java.util.List;

import api.model.KeyValue;

public class MenuAdapter extends BaseAdapter {

    private List<String> names;
    private List<KeyValue> menuItems;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Defaults to false, so the two-argument constructor means string mode. Callers of the
     * three-argument constructor must pass true, because with false the adapter reads names, which
     * that constructor leaves null.
     */
    private boolean useKeyValue = false;

    public MenuAdapter(Context context, List<String> menus) {
        this.context = context;
        this.names = menus;
        // Fetched once here and reused by getView for every row it has to inflate.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MenuAdapter(Context context, List<KeyValue> menus, boolean useKeyValue) {
        this.context = context;
        this.menuItems = menus;
        this.useKeyValue = useKeyValue;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reads only the list the flag selects; for example, with useKeyValue true and three
        // KeyValue items the count is 3.
        return useKeyValue ? menuItems.size() : names.size();
    }

    @Override
    public Object getItem(int position) {
        return useKeyValue ? menuItems.get(position) : names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuViewHolder viewHolder = null;

        // A null convertView means no recycled row is available, so a row is inflated and its two
        // child views are cached in a holder set as the tag. Otherwise the holder is read back
        // from the tag, which assumes every convertView passed in was built by this method.
        if(convertView == null){
            viewHolder = new MenuViewHolder();
            // Inflated with a null parent, so the row is not attached here; the list attaches the
            // returned view itself.
            convertView = inflater.inflate(R.layout.simple_menu_layout, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.menu_image);
            viewHolder.label = (TextView) convertView.findViewById(R.id.menu_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (MenuViewHolder) convertView.getTag();
        }

        // Cleared first, so an item that matches no icon below shows none, not a recycled row's.
        viewHolder.icon.setImageDrawable(null);

        // The runtime type of the item follows useKeyValue, which is what lets the casts in each
        // branch below succeed.
        final Object item = getItem(position);

        if(useKeyValue) {
            KeyValue menu_item = (KeyValue) item;

            viewHolder.label.setText(menu_item.getValue());

            // Keys are compared as whole strings, so "1.4" does not match "1"; both "55" and "7"
            // give the dashboard icon, and a key that matches none keeps the cleared icon.
            if (menu_item.getKey().equalsIgnoreCase("1")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_maps_new));
            }else if (menu_item.getKey().equalsIgnoreCase("55") || menu_item.getKey().equalsIgnoreCase("7")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_dashboard_new));
            }else if (menu_item.getKey().equalsIgnoreCase("22.6")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_alerts_new));
            }else if (menu_item.getKey().equalsIgnoreCase("1.4")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_geozone_new));
            }else if (menu_item.getKey().equalsIgnoreCase("8")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_reports_new));
            }else if (menu_item.getKey().equalsIgnoreCase("102")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_settings_new));
            }else if (menu_item.getKey().equalsIgnoreCase("100")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_logout_new));
            }else if (menu_item.getKey().equalsIgnoreCase("101")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_support));
            }

        }
        else
        {
            // Here the label text itself selects the icon, so "Map View" and "map view" get the
            // same icon, while a label with extra spaces matches nothing and shows no icon.
            String menuitem = (String) item;

            viewHolder.label.setText(menuitem);

            if (menuitem.equalsIgnoreCase("map view")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_maps_new));
            } else if (menuitem.equalsIgnoreCase("list view")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_list));
            }else if (menuitem.equalsIgnoreCase("dashboard")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_dashboard_new));
            }else if (menuitem.equalsIgnoreCase("alerts")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_alerts_new));
            }else if (menuitem.equalsIgnoreCase("geozone")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_geozone_new));
            }else if (menuitem.equalsIgnoreCase("reports")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_reports_new));
            }else if (menuitem.equalsIgnoreCase("notification")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_notifys_new));
            }else if (menuitem.equalsIgnoreCase("settings")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_settings_new));
            }else if (menuitem.equalsIgnoreCase("logout")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.menu_logout_new));
            }else if (menuitem.equalsIgnoreCase("support")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_support));
            }

        }

        return convertView;
    }

    /**
     * Caches the row's icon and label so recycled rows skip findViewById; getView fills both
     * fields when it inflates a row.
     */
    public class MenuViewHolder {
        ImageView icon;
        TextView label;
    }

}
