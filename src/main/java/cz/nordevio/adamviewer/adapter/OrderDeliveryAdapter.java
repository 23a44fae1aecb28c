/*
 * Shows delivery methods in the order spinner through OrderItemAdapter; the methods are copied
 * into a new list typed as Order.Item, which that adapter takes.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;

import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter to handle the delivery method spinner items.
 */
public class OrderDeliveryAdapter extends OrderItemAdapter {

	public OrderDeliveryAdapter(Context context, List<Order.DeliveryMethod> deliveryMethodList, ColorSchema schema) {
		super(context, new ArrayList<Order.Item>(deliveryMethodList), schema);
	}
}
