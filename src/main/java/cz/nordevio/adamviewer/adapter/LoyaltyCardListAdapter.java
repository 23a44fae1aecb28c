/*
 * Lists loyalty cards, each as an image loaded by Picasso from the card's URL, beside its text
 * rows joined into one multi-line text. Rows are recycled through a ViewHolder kept in the view
 * tag, so findViewById runs only when a row is first inflated.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.LoyaltyCard;

import java.util.List;

public class LoyaltyCardListAdapter extends BaseAdapter {

	public static final String TAG = LoyaltyCardListAdapter.class.getSimpleName();

	List<LoyaltyCard> cards;

	public LoyaltyCardListAdapter(BaseFragmentActivity c, List<LoyaltyCard> cards) {
		this.cards = cards;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int i) {
		return cards.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder h;
		// The inflater and Picasso use the parent's context; the activity passed to the
		// constructor is not kept.
		Context context = parent.getContext();

		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_loyalty_card_list, null);

			h = new ViewHolder();
			h.image = (ImageView) v.findViewById(R.id.image);
			h.rows = (TextView) v.findViewById(R.id.rows);
			v.setTag(h);
		} else {
			h = (ViewHolder) v.getTag();
		}

		LoyaltyCard card = cards.get(position);

		// Each row string becomes one line of the text.
		h.rows.setText(TextUtils.join("\n", card.getRows()));

		Picasso.with(context)
				.load(card.getImage_url())
				.into(h.image);
		return v;
	}

	private static class ViewHolder {
		ImageView image;
		TextView rows;
	}
}
