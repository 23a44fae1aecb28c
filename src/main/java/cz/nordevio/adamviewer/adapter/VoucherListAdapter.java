/*
 * Shows vouchers as list rows with a name, a subtitle, an expiration text and the medium image
 * when one exists. The list given to the constructor is used directly for the count, the items and
 * the rows. Each row is inflated fresh from the parent's context.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;

import java.util.List;

public class VoucherListAdapter extends BaseAdapter {

	public static final String TAG = VoucherListAdapter.class.getSimpleName();

	List<Voucher> cards;

	/**
	 * The activity argument is not stored; getView takes its context from the parent view.
	 */
	public VoucherListAdapter(BaseFragmentActivity c, List<Voucher> cards) {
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
		// Every voucher reports id 0, so vouchers are identified by position only.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder h;
		Context context = parent.getContext();
		// Loads the vocabulary from the preferences of the parent's context before the row is
		// built.
		Vocabulary.getFromPreferences(context);

		// A new row is inflated on every call, so the holder only groups this row's views and is
		// never stored in a tag.
		v = LayoutInflater.from(context).inflate(R.layout.item_voucher_list, null);

			h = new ViewHolder();
			h.image = (ImageView) v.findViewById(R.id.image);
			h.expiration_tv = (TextView) v.findViewById(R.id.expiration_tv);

			h.subtitle = (TextView) v.findViewById(R.id.subtitle);

			h.repeat_tv = (TextView) v.findViewById(R.id.repeat_tv);

			h.title = (TextView) v.findViewById(R.id.title);

		Voucher voucher = cards.get(position);

		h.title.setText(voucher.getName());

		h.subtitle.setText(voucher.getSubtitle());

		h.expiration_tv.setText(voucher.getExpirationStr());

		// TODO repeat
		h.repeat_tv.setVisibility(View.GONE);

		// Without an image, the image view keeps its layout default, because a fresh row is
		// inflated every time.
		if (voucher.getImage() != null) {
			Picasso.with(context)
					.load(voucher.getImage().getMedium().getUrl())
					.into(h.image);
		}
		return v;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
		TextView subtitle;
		TextView expiration_tv;
		TextView repeat_tv;
	}


}
