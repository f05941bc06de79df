/*
 * Lists the host activity's records by their date strings, and on a long press hands the chosen
 * record back to the host through setJson. The host, a CanDataActivity reached as an
 * ExpandableItem, owns the JSON array; this fragment only reads it in loadList and
 * onItemLongClick. loadList runs when the view is built and can run again once the RecyclerView
 * exists.
 */
package app.alerts.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CanDataAdapter;
import app.listener.ExpandableItem;
import app.listener.ItemLongClickListener;

import com.cylero.android.app.viewer.activities.CanDataActivity;
import com.wabco.eicher.R;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CanDataListFragment extends Fragment implements ItemLongClickListener {
    Calendar calendar;
    private TextView noResultsTv;
    private RecyclerView recyclerView;
    private ExpandableItem activity;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An index beyond the array makes getJSONObject throw JSONException; it is printed and the
     * host is not updated.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        try {
            // Row position k shows record k.
            activity.setJson(activity.getItem().getJSONObject(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException for any host other than CanDataActivity.
        activity = (CanDataActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_can_data_list, container, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        noResultsTv = (TextView) view.findViewById(R.id.no_results_found);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_id);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setSystemUiVisibility(0);

        List dayOptionList = new ArrayList();
        dayOptionList.add("10 min");
        dayOptionList.add("30 min");
        dayOptionList.add("All");
        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, dayOptionList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        calendar = Calendar.getInstance();
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DAY_OF_MONTH);
        loadList();

        return view;
    }

    /**
     * Builds one row per record from its date field. The no-results text shows when no date could
     * be read, including when the host has no array yet. Row indices match record indices only
     * while no element is skipped; a skipped record shifts every later row by one against the
     * array onItemLongClick reads.
     */
    public void loadList() {
        ArrayList<String> arrList = new ArrayList<>();
        if (activity != null && activity.getItem() != null) {
            for (int i = 0; i < activity.getItem().length(); i++) {
                // An element that throws JSONException is skipped and the loop carries on with the next
                // index.
                try {
                    arrList.add(activity.getItem().getJSONObject(i).getString("date"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("arrList", "arrList>>>>>>>>>>>" + arrList.size());
        // Each call makes a fresh adapter, so the list reflects the host's array as it is at call
        // time.
        if (arrList.size() > 0) {
            CanDataAdapter canDataAdapter = new CanDataAdapter(getActivity(), this, arrList);
            recyclerView.setAdapter(canDataAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            noResultsTv.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noResultsTv.setVisibility(View.VISIBLE);
        }
    }
}
