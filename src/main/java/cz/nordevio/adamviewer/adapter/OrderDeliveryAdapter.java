package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseSpinnerAdapter;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Order;

import java.util.List;

/**
 * An adapter to handle the delivery method spinner items.
 */
public class OrderDeliveryAdapter extends BaseSpinnerAdapter<Order.DeliveryMethod> {
	ColorSchema mSchema;

	public OrderDeliveryAdapter(Context context, List<Order.DeliveryMethod> deliveryMethodList, ColorSchema schema) {
		super(context, deliveryMethodList);
		this.mSchema = schema;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.item_spinner_dropdown, null);
		TextView text = (TextView) v.findViewById(R.id.order_spinner_item);
		text.setTextColor(mSchema.getFontNavigation());

		Order.DeliveryMethod item = getItem(position);

		// set text
		text.setText(item.getName());
		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.item_spinner, null);
		TextView text = (TextView) v.findViewById(R.id.order_spinner_item);
		text.setTextColor(mSchema.getFontNavigation());

		Order.DeliveryMethod item = getItem(position);

		// set text
		text.setText(item.getName());
		return v;
	}

}
