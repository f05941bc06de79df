/*
 * Lists plain strings in single-choice rows and narrows them by a search text that ignores case
 * and whitespace. The filter from getFilter works from the full list kept at construction and
 * swaps the shown list for the matches. publishResults then tells the EmptyStateListener whether
 * any match remains and refreshes the rows. getCount, getItem and getView all read the shown list,
 * so they reflect the latest filter result.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchableListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Starts as the same list object as allItems. publishResults only reassigns this field, so the
     * full list stays intact for later searches.
     */
    public ArrayList<String> items;
    private ArrayList<String> allItems;
    private EmptyStateListener listener;
    private LayoutInflater inflater;

    public interface EmptyStateListener {

        void onEmptyStateChanged(boolean isEmpty);

    }

    public SearchableListAdapter(Context context, ArrayList<String> ids, ArrayList<String> items, EmptyStateListener listener) {
        this.context = context;
        this.items = items;
        this.allItems = items;
        // The filter searches the shown names, so the ids argument, the callers' list parallel
        // to items, is not kept.
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final List<String> itemsWithOutSpaces = new ArrayList<>();
                final List<String> itemsWithSpaces = new ArrayList<>();
                final List<String> results = new ArrayList<>();

                for (String item : allItems){
                    itemsWithOutSpaces.add(item.replaceAll("\\s",""));
                    itemsWithSpaces.add(item);
                }

                // A null or empty search returns every item in its original order.
                if (constraint == null || constraint.length() == 0) {
                    results.addAll(allItems);

                } else {
                    for (int i=0;i<itemsWithOutSpaces.size();i++) {
                        // Both sides are lowercased and stripped of whitespace before the
                        // substring test, so a search for "new york" matches "New York City" and
                        // "NEWYORK". The original spaced string is what gets added to the results.
                        if (itemsWithSpaces.get(i).toString().toLowerCase().replaceAll("\\s","")
                                .contains(constraint.toString().toLowerCase().replaceAll("\\s",""))) {
                            results.add(itemsWithSpaces.get(i));
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = results.size();
                filterResults.values = results;
                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Filter calls publishResults on the UI thread, so swapping the list and notifying
                // right after keeps getCount and getView consistent.
                items = (ArrayList<String>) results.values;

                // The list is told of the new items in both cases, so no match leaves it empty.
                if (items.size() > 0) {

                    listener.onEmptyStateChanged(false);
                    notifyDataSetChanged();

                } else {

                    listener.onEmptyStateChanged(true);
                    notifyDataSetChanged();
                }

            }
        };

        return filter;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, null);

            holder = new TextViewHolder();
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            // The padding is in pixels, 30 on each side, and is set once per inflated row.
            holder.textView.setPadding(30, 30, 30, 30);

            convertView.setTag(holder);

        } else {

            holder = (TextViewHolder) convertView.getTag();
        }

        holder.textView.setText((String) getItem(position));

        return convertView;
    }

    public class TextViewHolder {
        TextView textView;
    }
}
