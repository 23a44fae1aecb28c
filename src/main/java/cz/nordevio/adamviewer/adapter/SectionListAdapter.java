/*
 * Lists the sections of a chat. Each row shows the section name, its message count in parentheses
 * and, when the chat enables icons, the section's icon tinted with the primary font colour. The
 * chat passed to the constructor decides icon visibility for every row, while setData supplies the
 * sections and a display type.
 */
package cz.nordevio.adamviewer.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

public class SectionListAdapter extends BaseListAdapter<Chat.Section> {

	public static final String TAG = SectionListAdapter.class.getSimpleName();
	private Tab.Config.Display mDisplayType;
	private Chat chat;

	public SectionListAdapter(BaseFragmentActivity c, Chat chat) {
		super(c);
		this.chat = chat;
	}

	public void setData(List<Chat.Section> sectionList, Tab.Config.Display displayType) {
		mDisplayType = displayType;
		super.setData(sectionList);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = getInflater().inflate(R.layout.item_section_list, null);

			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.image_view1);
			holder.title = (TextView) v.findViewById(R.id.tv1);
			holder.count = (TextView) v.findViewById(R.id.tv2);

			v.setTag(holder);
		}
		final ViewHolder h = (ViewHolder) v.getTag();
		Chat.Section section = getItem(position);

		// Showing icons is a setting for the whole chat, not for each section.
		if ( ! chat.isIcons()) {
			// display no image
			h.image.setVisibility(View.GONE);
		} else {
			// With icons on, a section that has no icon gets the placeholder.
			if (section.getIcon() == null) {
				h.image.setImageResource(R.drawable.no_picture_available);
			} else {
				Picasso.with(getContext())
					.load(section.getIcon().getFull().getUrl())
					.into(h.image, new Callback() {

						@Override
						public void onSuccess() {
							// Tinting waits for onSuccess because the loaded drawable exists only
							// then. SRC_ATOP recolours only the icon's opaque pixels.
							PorterDuffColorFilter colorFilter =
								new PorterDuffColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), PorterDuff.Mode.SRC_ATOP);

							h.image.getDrawable().setColorFilter(colorFilter);
						}

						@Override
						public void onError() {}
					});
			}
		}

		h.title.setText(section.getName());
		// A section with 3 messages shows (3). getMessages must return a list, because its size is
		// read directly.
		h.count.setText("(" + section.getMessages().size() + ")");
		return v;
	}

	private static class ViewHolder {

		ImageView image;
		TextView title;
		TextView count;
	}
}
