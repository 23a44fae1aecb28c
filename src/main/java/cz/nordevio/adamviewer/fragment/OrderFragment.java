/*
 * Shows an order form for one app tab and sends the filled-in order to the server. Once the view
 * exists, the form is set up from the tab's order settings. These come from app data that is
 * either already held or downloaded through AdamClient with this fragment as listener. The
 * settings decide which parts are shown: amount, date and time, contact data or customer id,
 * free-text or listed item, and delivery method. A single Calendar field holds the chosen delivery
 * moment and is shared by the pickers, the labels, the request and the calendar entry. Submitting
 * builds an OrderRequest with validateForm, shows progress, and waits for onResponse or
 * onVolleyError to restore the button.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.OrderDeliveryAdapter;
import cz.nordevio.adamviewer.adapter.OrderItemAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.dialog.DateTimeDialogFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Order;
import cz.nordevio.adamviewer.model.OrderRequest;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.ProgressBar;
import cz.nordevio.adamviewer.view.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.InjectView;

public class OrderFragment extends BaseFragment implements
		OnJsonDownlodListener, View.OnClickListener {

	public static final String TAG = OrderFragment.class.getSimpleName();

	/**
	 * Both stay null until onJsonDownload runs, so any code reached before the app data arrives
	 * must check order first.
	 */
	Tab tab;
	Order order;

    @InjectView(R.id.customer_number_tv)
    TextView customerNumberTv;

    @InjectView(R.id.compulsory_tv)
    TextView compulsoryTv;

	@InjectView(R.id.order_order_title_tv)
    TextView orderOrderTitleTv;

	@InjectView(R.id.order_address_edit)
	EditText mAddressEdit;
    @InjectView(R.id.addressTv1)
    TextView order_address_tv;

    @InjectView(R.id.order_amount_tv)
    TextView order_amount_tv;

    @InjectView(R.id.progress)
    ProgressBar progress;

    @InjectView(R.id.order_form_tv)
    TextView order_form_tv;


    @InjectView(R.id.delivery_method_tv)
    TextView delivery_method_tv;

	@InjectView(R.id.order_amount_view)
	View mAmountView;

    @InjectView(R.id.order_amount_edit)
	EditText mAmountEdit;

	@InjectView(R.id.order_item_text)
	TextView mItemTextView;

    @InjectView(R.id.order_item_edit)
    EditText mItemEdit;

	@InjectView(R.id.order_item_dropdown)
	Spinner mItemSpinner;

    @InjectView(R.id.order_by_phone_tv)
    TextView order_by_phone_tv;

	@InjectView(R.id.order_datetime_view)
    View mDateTimeView;

    @InjectView(R.id.order_delivery_date_title)
    TextView mDeliveryDateTitle;

    @InjectView(R.id.order_delivery_tv)
    TextView order_delivery_tv;

	@InjectView(R.id.buttonDate)
	DropdownButton buttonDate;

	@InjectView(R.id.buttonTime)
	DropdownButton buttonTime;

	@InjectView(R.id.order_user_data_view)
	View mUsersDataView;

	@InjectView(R.id.order_name_edit)
	EditText mNameEdit;
	@InjectView(R.id.emailTv1)
    TextView emailTv1;

	@InjectView(R.id.order_email_edit)
	EditText mEmailEdit;
    @InjectView(R.id.telTv1)
    TextView telTv1;

	@InjectView(R.id.order_tel_edit)
	EditText mTelEdit;
    @InjectView(R.id.nameTv1)
    TextView nameTv1;

	@InjectView(R.id.order_usr_id_view)
	View mUserIdView;

	@InjectView(R.id._order_usr_id_edit)
	EditText mUserIdEdit;

	@InjectView(R.id.order_delivery_spinner)
	Spinner mDeliverySpinner;

    @InjectView(R.id.buttonSubmit)
	Button mButtonSubmit;

	@InjectView(R.id.order_note_edit)
	EditText mNoteEdit;

	@InjectView(R.id.note_tv)
    TextView noteTv;

    @InjectView(R.id.buttonPhoneOrder)
	LinearLayout buttonPhone;

    @InjectView(R.id.icon_phone)
    ImageView imagePhone;

    @InjectView(R.id.addressTv1)
    TextView addressTv1;
	/**
	 * Factory method for Order Fragment creation
	 *
	 * @param position
	 *            position of this tab in the list
	 * @return Order Fragment instance
	 */
	public static OrderFragment newInstance(int position) {
		// The tab index is stored under "position" so that onJsonDownload can pick the matching
		// tab from the downloaded tab list.
		OrderFragment fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_order, null);
		return v;
	}

    void setLanguage()
    {
        // Reads the stored vocabulary and writes a localized label into each static text view.
        Vocabulary v1 = Vocabulary.getFromPreferences(getActivity());
  		order_address_tv.setText(v1.get("order_address"));
          order_form_tv.setText(v1.get("order_order_form"));
          order_amount_tv.setText(v1.get("order_amount"));
          mItemTextView.setText(v1.get("order_chose_item"));
          order_by_phone_tv.setText(v1.get("order_by_phone"));
          order_delivery_tv.setText(v1.get("order_delivery"));
          delivery_method_tv.setText(v1.get("order_delivery_method"));
          String ordertitle=v1.get("order_order_title");
          orderOrderTitleTv.setText(ordertitle);
          customerNumberTv.setText(v1.get("order_customer_number_asterisk"));
          noteTv.setText(v1.get("order_note"));
          compulsoryTv.setText(v1.get("order_compulsory"));
          nameTv1.setText(v1.get("order_name"));
          telTv1.setText(v1.get("order_phone"));
          addressTv1.setText(v1.get("order_address"));
          emailTv1.setText(v1.get("order_email"));

    }


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Looks up any app data already held; null means it must still be downloaded.
		Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
		MobileApps mobileApps = getMobileApps();

		// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
		// setBackgroundDrawable for the same colored selector.
		if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            buttonPhone.setBackgroundDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonSelector());
        }else{
            buttonPhone.setBackground(App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonSelector());
        }
        imagePhone.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_phone, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(),false));


        // Progress stays hidden until a submit is under way; onResponse and onVolleyError hide it
        // again.
        progress.setVisibility(View.GONE);
		mButtonSubmit.setText(vocabulary.get("order_send"));
		mButtonSubmit.setOnClickListener(this);
		buttonPhone.setOnClickListener(this);
		buttonDate.setOnClickListener(this);
		buttonTime.setOnClickListener(this);
		// Without app data the download answers later through onJsonDownload or onErrorDownload;
		// with it, the form is set up at once on this thread.
		if (mobileApps == null) {
			AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(),
					this);
		} else {
			onJsonDownload(mobileApps);
		}
       // When the data is already held, onJsonDownload has run before this call. Labels set here
       // then replace any text it wrote to the same views, such as the item label.
       setLanguage();
	}


    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.uni_menu, menu);

        // ACTION_PUSH is always listed first; the other actions are added only when the app data
        // enables them, and login or logout depends on the current user's state.
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);
        //add feedback only if exists
        if (getMobileApps().getFeedback() != null) menuItems.add(ACTION_FEEDBACK);
        if (App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(ACTION_LOYALTY_CARD);
        }
        if (App.getInstance().getMobileApps().getClient().isEnable_voucher()) menuItems.add(ACTION_VOUCHER);
        if (App.getInstance().getMobileApps().getClient().isEnable_login()) {
            if (App.getInstance().getUser_2().isLogged()) {
                menuItems.add(ACTION_CLIENT_LOGOUT);
            } else {
                menuItems.add(ACTION_CLIENT_LOGIN);
            }
        }

        createOptionMenu(menu, menuItems);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onJsonDownload(MobileApps mobileApps) {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
		// The "position" argument from newInstance indexes the tab list; the form is only set up
		// when that tab carries an order.
		tab = mobileApps.getTabList().get(getArguments().getInt("position"));
		order = tab.getOrder();
		if (order != null) {
			// Amount
			if (order.getCount() == 0) {
				mAmountView.setVisibility(View.GONE);
			}
            // datum


            if (order.getDate()==0 && order.getTime()==0) mDateTimeView.setVisibility(View.GONE);
            else
            if (order.getTime()==0) {
                buttonTime.setVisibility(View.GONE);
                mDeliveryDateTitle.setText(vocabulary.get("order_delivery_date"));
            } else mDeliveryDateTitle.setText(vocabulary.get("order_delivery_datetime"));




			// Form
			if (order.getAuthorization() == Order.Authorization.form) {
				mUserIdView.setVisibility(View.GONE);
			} else if (order.getAuthorization() == Order.Authorization.id) {
				mUsersDataView.setVisibility(View.GONE);
			}
			if (order.getItemType() == Order.ItemType.select) {
				mItemEdit.setVisibility(View.GONE);
			} else if (order.getItemType() == Order.ItemType.text) {
				mItemSpinner.setVisibility(View.GONE);
				mItemTextView.setText(order.getItemName());
			}
			// These calls repeat some of the visibility choices above, and their settings are what
			// the form ends up showing.
			selectOrderMethod(order);
			showAmount(order.getCount());
			showAuthorizationView(order.getAuthorization());
			showDeliveryMethod(order.getDeliveryMethodList());
			updateDates();

		}
	}

	@Override
	public void onErrorDownload(String messageRes) {
		// The download can finish after the fragment has left its activity, so the alert is shown
		// only while one is attached.
		if (getActivity() != null) {
			showAlertCrouton(messageRes);
		}
	}

	private void selectOrderMethod(Order order) {
		Order.ItemType itemType = order.getItemType();
		if (itemType == Order.ItemType.select) {
			mItemSpinner.setVisibility(View.VISIBLE);
			mItemEdit.setVisibility(View.GONE);
			// A missing or empty item list is given one placeholder item with id 0 and an empty
			// name. The spinner therefore always has a selected item that validateForm can read.
			if (order.getItemList() == null) {
				List<Order.Item> tmpList = new ArrayList<Order.Item>();
				order.setItemList(tmpList);
			}
			if (order.getItemList().size() == 0) {
				Order.Item item = new Order.Item();
				item.setId(0);
				item.setName("");
				item.setOrderId(0);
				order.getItemList().add(item);
			}
			OrderItemAdapter adapter = new OrderItemAdapter(this.getBaseActivity(), order.getItemList(), getColorSchema());
			mItemSpinner.setAdapter(adapter);

		} else if (itemType == Order.ItemType.text) {
			mItemEdit.setVisibility(View.VISIBLE);
			mItemSpinner.setVisibility(View.GONE);
		}
	}

	private void showAmount(int amount) {
		// A count of 0 hides the amount input; any other value shows it, though validateForm
		// checks the amount only when the count is exactly 1.
		if (amount == 0) {
			mAmountView.setVisibility(View.GONE);
		} else {
			mAmountView.setVisibility(View.VISIBLE);
		}
	}

	private void showAuthorizationView(Order.Authorization auth) {
		// Both views are hidden first so that exactly one is shown for form or id, and neither for
		// any other authorization value.
		mUsersDataView.setVisibility(View.GONE);
		mUserIdView.setVisibility(View.GONE);
		switch (auth) {
		case form:
			mUsersDataView.setVisibility(View.VISIBLE);
			break;
		case id:
			mUserIdView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void showDeliveryMethod(
			List<cz.nordevio.adamviewer.model.Order.DeliveryMethod> deliveryMethodList) {
		// The adapter gets the delivery list as given, so a null or empty list leaves the spinner
		// without a selection; validateForm handles that by skipping the delivery id.
		OrderDeliveryAdapter adapter = new OrderDeliveryAdapter(
				this.getBaseActivity(), deliveryMethodList,
				getColorSchema());
		mDeliverySpinner.setAdapter(adapter);
	}

	/**
	 * Starts as the moment the fragment is created. The pickers and onDateTimeSet change it only
	 * after validateDateTime accepts the new value, so it never moves into the past through them.
	 */
	Calendar calendar = Calendar.getInstance();

	private void updateDates() {
		// Both buttons always show the same calendar moment, even when the time button is hidden.
		buttonDate.setText(Utils.getDate(calendar.getTime()));
		buttonTime.setText(Utils.getTime(calendar.getTime()));
	}

	/**
	 * Builds the request from the form, checking fields in a fixed order and stopping at the first
	 * failure. That failure shows its alert and returns null, so the caller sends nothing.
	 * Example: with form authorization, a filled name and an email "abc", it fails on the email
	 * check and never reaches phone or address.
	 */
	private OrderRequest validateForm() {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
		OrderRequest request = new OrderRequest();
		request.setId(order.getId());
		request.setKey(order.getKey());
		request.setNote(mNoteEdit.getText().toString());

		// The amount is required and parsed as an int only when the order's count flag is 1.
		if (order.getCount() == 1) {
			if (mAmountEdit.getText().toString().equals("")) {
				showAlertCrouton(vocabulary.get("order_error_count"));
				return null;
			} else {
				request.setCount(Integer.parseInt(mAmountEdit.getText()
						.toString()));
			}
		}
		// contact name
		if (order.getAuthorization() == Order.Authorization.form) {
			if (mNameEdit.getText().toString().equals("")) {
				showAlertCrouton(vocabulary.get("order_error_name"));
				return null;
			} else {
				request.setName(mNameEdit.getText().toString());
			}

		} else {
			if (mUserIdEdit.getText().toString().equals("")) {
				showAlertCrouton(vocabulary.get("order_error_user_id"));
				return null;
			} else {
				request.setClientId(mUserIdEdit.getText().toString());
			}
		}

        //Email
        if (order.getAuthorization() == Order.Authorization.form) {
            if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEdit.getText().toString())
                    .matches()) {
                showAlertCrouton(vocabulary.get("reservation_error_email"));
                return null;
            } else {
                request.setEmail(mEmailEdit.getText().toString());
                Log.d("test", "request email:" + request.getEmail());
            }
        }

        //TELEFON
        if (order.getAuthorization() == Order.Authorization.form) {
            if (!Patterns.PHONE.matcher(mTelEdit.getText().toString())
                    .matches()) {
                showAlertCrouton(vocabulary.get("reservation_error_phone"));
                return null;
            } else {
                request.setPhone(mTelEdit.getText().toString());
            }
        }

        //pokud není adresa vyplněna = alert
        //adress
        if (order.getAuthorization() == Order.Authorization.form) {
            if (mAddressEdit.getText().toString().equals("")) {
                showAlertCrouton(vocabulary.get("order_error_address"));
                return null;
            } else {
                request.setAddress(mAddressEdit.getText().toString());
            }
        }

		// date and time
		if (order.getDate() == 1) {
			request.setDate(calendar.getTime());
		}
		if (order.getItemType() == Order.ItemType.text) {
			Log.d("test", "nazev polozky");
			if (mItemEdit.getText().toString().equals("")) {
				showAlertCrouton(vocabulary.get("order_error_item_name"));
				return null;
			} else {
				request.setItemName(mItemEdit.getText().toString());
			}
		} else {
			Log.d("test", "selector");
			// The cast relies on the spinner holding Order.Item objects, which selectOrderMethod
			// ensures by setting an OrderItemAdapter with at least one item.
			request.setItemId(((Order.Item) mItemSpinner.getSelectedItem())
					.getId());
		}

		if (mDeliverySpinner.getSelectedItem() != null) {
			request.setDeliveryId(((Order.DeliveryMethod) mDeliverySpinner
					.getSelectedItem()).getId());
		}

		return request;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonPhoneOrder:
			if (order != null && order.getPhone() != null) {
				// Spaces are stripped before building the tel: URI, so "123 456 789" becomes
				// "tel:123456789". ACTION_DIAL only opens the dialer with the number filled in and
				// does not place the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ order.getPhone().replace(" ", "")));
				startActivity(callIntent);
			}
			break;
		case R.id.buttonDate:
			new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						// handle only the first callback
						boolean fired = false;
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// The flag belongs to this one listener instance, so a new dialog
							// opened by a later tap can again change the date once.
							if (!fired) {
								fired = true;
							} else {
								return;
							}
							// The candidate keeps the current hour and minute, and its seconds
							// come from now. Months are zero-based as in Calendar, and the shared
							// calendar is changed only after the candidate passes the past-date
							// check.
							Calendar newCalendar = Calendar.getInstance();
							newCalendar.set(year, monthOfYear, dayOfMonth,
									calendar.get(Calendar.HOUR_OF_DAY),
									calendar.get(Calendar.MINUTE));
							if (!validateDateTime(newCalendar)) {
								return;
							}
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							updateDates();
						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.buttonTime:
			new TimePickerDialog(getActivity(),
					new TimePickerDialog.OnTimeSetListener() {
						// handle only the first callback
						boolean fired = false;
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							if (!fired) {
								fired = true;
							} else {
								return;
							}
							// The candidate keeps the current date and takes the picked hour and
							// minute, so a time earlier than now on today's date is rejected.
							Calendar newCalendar = Calendar.getInstance();
							newCalendar.set(calendar.get(Calendar.YEAR),
									calendar.get(Calendar.MONTH),
									calendar.get(Calendar.DAY_OF_MONTH),
									hourOfDay, minute);
							if (!validateDateTime(newCalendar)) {
								return;
							}
							calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calendar.set(Calendar.MINUTE, minute);
							updateDates();
						}
					}, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true).show();
			break;
		case R.id.buttonSubmit:
			// The button is swapped for the progress bar only when validation passed. This keeps a
			// second tap from sending the same order while the first request is pending.
			OrderRequest request = validateForm();
			if (request != null) {
                progress.setVisibility(View.VISIBLE);
                mButtonSubmit.setVisibility(View.GONE);
				AdamClient.getInstance().sendOrder(request, this);
			}
			break;
		}
	}

	/** Takes the date and time chosen in DateTimeDialogFragment. */
	public void onDateTimeSet(Calendar newCalendar) {
		// The given Calendar replaces the field as a whole object, rather than having its fields
		// copied as the pickers do.
		if (!validateDateTime(newCalendar)) {
			return;
		}
		calendar = newCalendar;
		updateDates();
	}

	private boolean validateDateTime(Calendar cal) {
		Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
		// Compares against the current moment. Example: at 14:30, a choice of 14:00 the same day
		// is before now, so the alert shows and the caller leaves its calendar unchanged.
		if (cal.before(Calendar.getInstance())) {
			showAlertCrouton(vocabulary.get("reservation_error_past_date"));
			return false;
		}

		return true;
	}

	public void orderOnclick(View view)
	{

	}
	/**
	 * Opens DateTimeDialogFragment with this fragment as target and request code 1, passing the
	 * order's date and time flags given to the constructor.
	 */
	class DeliveryDateTimeListener implements View.OnClickListener {
		int mDate, mTime;
		public DeliveryDateTimeListener(int date, int time) {
			mDate = date;
			mTime = time;
		}

		@Override
		public void onClick(View v) {
			DateTimeDialogFragment dialog = DateTimeDialogFragment.newInstance(mDate, mTime);
			dialog.setTargetFragment(OrderFragment.this, 1);
			dialog.show(getFragmentManager(), DateTimeDialogFragment.TAG);
		}
	}

	@Override
	public void onVolleyError(VolleyError volleyError) {
		super.onVolleyError(volleyError);
		// Restores the submit button hidden in onClick so the user can try again after a network
		// error.
		progress.setVisibility(View.GONE);
		mButtonSubmit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponse(AdamResponse result) {
		super.onResponse(result);
		Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        progress.setVisibility(View.GONE);
        mButtonSubmit.setVisibility(View.VISIBLE);

		// The thank-you dialog appears only for a response without an error and while an activity
		// is attached. Its positive button creates a calendar entry at the chosen delivery moment,
		// titled with the app name.
		if (!result.hasError() && getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(vocabulary.get("other_thank_you"))
                    .setMessage(tab.getOrder().getSuccessfulMessage())
                    .setPositiveButton(vocabulary.get("reservation_add_to_calendar"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    addToCalendar(getString(R.string.app_name), vocabulary.get("order_calendar_description"), calendar.getTime());
                                }
                            })
                    .setNegativeButton(vocabulary.get("reservation_cancel_add_to_calendar"), null)
                    .show();
        }
	}
}
