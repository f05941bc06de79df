/*
 * Fills a list widget with service center records, each row showing address, city, state and
 * customer type. Rows are recycled through a holder kept as the view's tag, so child lookups
 * happen only when a row is first inflated.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import api.model.ServiceCenterVo;

import com.wabco.eicher.R;

import java.util.List;

public class ServiceCenterAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceCenterVo> centers;

	public ServiceCenterAdapter(Context context, List<ServiceCenterVo> centers) {
		this.context = context;
		this.centers = centers;
	}

	@Override
	public int getCount() {
		return centers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the record; callers wanting the record
		// index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The inflater is fetched from the context on every call, including calls that reuse a
		// recycled row.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ServiceCenterVo center = centers.get(position);
		ServiceCenterViewHolder viewHolder = null;
		if(view==null){
			viewHolder = new ServiceCenterViewHolder();
			// Inflated with a null parent, so the layout root's layout parameters are not resolved
			// against the list.
			view = inflater.inflate(R.layout.adapter_service_center_address, null);


			viewHolder.addressText = (TextView) view.findViewById(R.id.address_text);
			viewHolder.cityText = (TextView) view.findViewById(R.id.city);
			viewHolder.stateText = (TextView) view.findViewById(R.id.state);
			viewHolder.customerTypeText = (TextView) view.findViewById(R.id.customer_type);

			view.setTag(viewHolder);
		}else {
			viewHolder = (ServiceCenterViewHolder) view.getTag();
		}
		// All four fields are set on every call, so a recycled row never keeps text from the
		// center it showed before.
		viewHolder.addressText.setText(center.getAddress());
		viewHolder.customerTypeText.setText(center.getCustomerType());
		viewHolder.stateText.setText(center.getState());
		viewHolder.cityText.setText(center.getCity());

		
		return view;
	}
	public class ServiceCenterViewHolder {
		TextView addressText, customerTypeText, stateText, cityText;
	}

}
