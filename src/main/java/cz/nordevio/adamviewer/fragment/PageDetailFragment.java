/*
 * Shows one page of a tab: its title, a full-size image that opens in a photo viewer when tapped,
 * its content blocks, an add-to-calendar row, a more-info link and a date. The tab index and the
 * page index come from the fragment arguments. If the app data is already held, onViewCreated
 * renders it at once through onJsonDownload; otherwise it asks AdamClient to fetch the data and
 * the same method is called back. The options menu is built from the same data and is left
 * untouched while that data is missing.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.component.FitWidthImageView;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.TextViewPrimary;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PageDetailFragment extends BaseFragment implements OnJsonDownlodListener {
	
	public static String TAG = PageDetailFragment.class.getSimpleName();
	
	@InjectView(R.id.content) private LinearLayout mContentView; // tady se vypisuji jednotlive fragmenty
    @InjectView(R.id.image) private FitWidthImageView mImage;
    @InjectView(R.id.title) private TextView mTitle;
    @InjectView(R.id.more_info_tv) private TextView more_info_tv;
    @InjectView(R.id.icon_clock) private ImageView iconClock;
    @InjectView(R.id.date_tv) private TextView dateTv;
    @InjectView(R.id.text_add_to_calendar) private TextViewPrimary textAddToCalendar;
    @InjectView(R.id.layout_add_to_calendar) private LinearLayout layoutAddToCalendar;

    /**
     * Stores the page index under "pagePosition" and the tab index under "position"; onViewCreated
     * and onJsonDownload read these exact keys back, so they must stay in step.
     */
    public static PageDetailFragment newInstance(int page_number, int position) {
        PageDetailFragment frag = new PageDetailFragment();
        Bundle args = new Bundle();
        args.putInt("pagePosition", page_number);
        args.putInt("position", position);
        frag.setArguments(args);
        return frag;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_page_detail, null);		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		int page_number = getArguments().getInt("pagePosition");
		int position = getArguments().getInt("position");


		MobileApps mobileApps = getMobileApps();
		if (mobileApps != null) {
			Page page = mobileApps.getTabList()
					.get(position)
					.getPageList()
					.get(page_number);

			// Renders from the held data through the same method a finished download calls, so
			// both paths draw the screen the same way.
			onJsonDownload(mobileApps);
		}
		else
			AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (getMobileApps() == null) return;
		menu.clear();
		
		inflater.inflate(R.menu.uni_menu, menu);
		
		// Actions are collected in this order: push always, then feedback, loyalty card, voucher,
		// and login or logout, each only when the data enables it; the list is then handed to
		// createOptionMenu.
		final ArrayList<Integer> itemList = new ArrayList<Integer>();
		
		itemList.add(ACTION_PUSH);
		if (getMobileApps().getFeedback() != null)
			itemList.add(ACTION_FEEDBACK);
		
		//drzena karta
		if (App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
			itemList.add(ACTION_LOYALTY_CARD);
		}										
		
		//vouchery
		if (App.getInstance().getMobileApps().getClient().isEnable_voucher()) {
			itemList.add(ACTION_VOUCHER);
		}				
		
		//prihlasovani
		if (App.getInstance().getMobileApps().getClient().isEnable_login()) {
			// Login and logout never appear together: a logged-in user gets logout, anyone else
			// gets login.
			if (App.getInstance().getUser_2().isLogged()) {
				itemList.add(ACTION_CLIENT_LOGOUT);
			}
			else {
				itemList.add(ACTION_CLIENT_LOGIN);
			}
		}
		
		createOptionMenu(menu, itemList);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Picasso holds targets weakly, so keeping this one in a field stops it from being collected
	 * before the bitmap arrives.
	 */
	Target target = new Target() {
	    @Override
	    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
	    		mImage.setImageBitmap(bitmap);
	    		// The view is hidden while Utils.resizeImageToFullscreen sizes it for the loaded
	    		// bitmap, and is shown again afterwards.
	    		mImage.setVisibility(View.GONE);
	    		Utils.resizeImageToFullscreen(mImage, bitmap);
	    		mImage.setVisibility(View.VISIBLE);
	    }

	    @Override
	    public void onBitmapFailed(Drawable errorDrawable) {
	    	// A failed load is only logged; the image view stays visible with whatever it showed
	    	// before.
	    	Log.e("Picasso", "onBitmapFailed");
	    }

	    @Override
	    public void onPrepareLoad(Drawable placeHolderDrawable) {}
	};

	@Override
	public void onErrorDownload(String messageRes) {}

	@Override
	public void onJsonDownload(MobileApps mobileApps) {
		// A download can finish after the view is gone; without a view the injected views can't be
		// filled, so nothing is drawn.
		if (getView() == null) return;
		final int page_number = getArguments().getInt("pagePosition");
		int position = getArguments().getInt("position");

		Tab tab = mobileApps.getTabList().get(position);
		final Page page = mobileApps.getTabList()
				.get(position)
				.getPageList()
				.get(page_number);

		mTitle.setText(page.getTitle());

		// A null URL means the page has no image and the view is hidden; otherwise the same URL is
		// both loaded here and passed to PhotoActivity as "image_url".
		final String image = Utils.getImageUrl(page, Utils.ImageSize.full);
		if (image == null)
		{
			mImage.setVisibility(View.GONE);
		}
		else
		{
			mImage.setVisibility(View.VISIBLE);

			Picasso.with(getActivity())
					.load(image)
					.into(target);

			mImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), PhotoActivity.class);
					i.putExtra("image_url", image);
					startActivity(i);
				}
			});
		}
		
		List<Content> contentList = page.getContentList();
		// Appends each content block to mContentView in list order.
		for (Content content : contentList) {
			addContent(content, mContentView);
		}
		
		// Calendar tabs get an add-to-calendar row labelled with the page start date; on other
		// tabs the row is hidden.
		if (tab.getConfig().isCalendar()) {
			layoutAddToCalendar.setOnClickListener(new View.OnClickListener() {
					@Override
				public void onClick(View view) {
					// The event starts at the page date, ends one hour later (60 * 60 * 1000 =
					// 3,600,000 ms), is marked all day and uses the page title; the calendar app
					// that handles ACTION_EDIT shows it for editing.
					Intent intent = new Intent(Intent.ACTION_EDIT);
				    intent.setType("vnd.android.cursor.item/event");					
				    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, page.getDateFromAsDate().getTime());
				    intent.putExtra("allDay", true);
				    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, page.getDateFromAsDate().getTime() + 60 * 60 * 1000L);
				    intent.putExtra("title", page.getTitle());

				    startActivity(intent);
				}
			});
			
			// The calendar icon is tinted with the primary font colour from the app colour schema.
			iconClock.setImageDrawable(GraphicsHelper.getColoredDrawable(getActivity(), R.drawable.icon_add_to_calendar, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), false));
			textAddToCalendar.setText(page.getDateFromMoreNice());
		}
		else
			layoutAddToCalendar.setVisibility(View.GONE);

		// The link is trimmed before this check and before parsing, so a link made only of spaces
		// counts as empty and hides the more-info text.
		if (page.getLink().trim().length() > 0) {
			// The label comes from the stored vocabulary under the key
			// "other_link_more_Information".
			more_info_tv.setText(Vocabulary.getFromPreferences(getActivity()).get("other_link_more_Information"));
			more_info_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);  
					i.setData(Uri.parse(page.getLink().trim()));  
					startActivity(i);  
				}
			});
		}
		else {
			more_info_tv.setVisibility(View.GONE);	
		}
		
		//nastaveni zobrazeni datumu
		if (tab.getConfig().getShowTime() == Tab.Config.ShowTime.no) {
			dateTv.setVisibility(View.GONE);
		}
		else {
			dateTv.setText(page.getDateFromMoreNice());
		}
	}
}
