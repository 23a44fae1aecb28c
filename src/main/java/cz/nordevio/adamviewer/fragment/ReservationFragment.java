/*
 * Drives a table-reservation form for one tab of the downloaded app data. The user picks a date
 * from the tab's open weekdays, a time through a picker given that day's opening hours, a party
 * size of 1 to 8, a smoking preference and contact details, then submits. The tab is unknown until
 * onJsonDownload runs, either at once with cached MobileApps or after AdamClient downloads them.
 * Until then tab is null and the date, time, submit and phone cases in onClick do nothing. The
 * shared calendar field carries the chosen date and time into the ReservationRequest and later
 * into the add-to-calendar dialog shown by onResponse.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.dialog.DatePickerDialogFragment;
import cz.nordevio.adamviewer.fragment.dialog.IconPickerDialogFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Reservation;
import cz.nordevio.adamviewer.model.ReservationRequest;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.CustomTimePickerDialog;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.TextViewSecondary;
import cz.nordevio.adamviewer.view.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as its own listener for the data download, every view click and the date picker's result,
 * so onClick dispatches by view id.
 */
public class ReservationFragment extends BaseFragment implements OnJsonDownlodListener, View.OnClickListener, DatePickerDialogFragment.EditNameDialogListener {

    public static final String TAG = ReservationFragment.class.getSimpleName();
    @InjectView(R.id.buttonPhoneReservation)
    LinearLayout buttonPhone;
    @InjectView(R.id.icon_phone)
    ImageView imagePhone;
    @InjectView(R.id.textReservationTimeAvailability)
    TextView textReservationAvailability;
    @InjectView(R.id.buttonDate)
    DropdownButton buttonDate;
    @InjectView(R.id.buttonTime)
    DropdownButton buttonTime;
    //fields
    @InjectView(R.id.editName)
    EditText editName;
    @InjectView(R.id.editPhone)
    EditText editPhone;
    @InjectView(R.id.editEmail)
    EditText editEmail;
    @InjectView(R.id.editNote)
    EditText editNote;
    @InjectView(R.id.buttonSubmit)
    android.widget.Button buttonSubmit;
    @InjectView(R.id.must_be_fill_message_tv)
    TextView mustBeFillMessageTv;


    @InjectView(R.id.textPeopleCount)
    TextViewSecondary textPersonCount;
    @InjectView(R.id.buttonMinus)
    Button buttonMinus;
    @InjectView(R.id.buttonPlus)
    Button buttonPlus;

    @InjectView(R.id.toggleSmoker)
    ToggleButton toggleSmoker;
    @InjectView(R.id.toggleNonSmoker)
    ToggleButton toggleNonSmoker;
    @InjectView(R.id.buttonNonSmoker)
    Button buttonNonSmoker;
    @InjectView(R.id.buttonSmoker)
    Button buttonSmoker;

    @InjectView(R.id.res_smoker_view)
    LinearLayout smokerLayout;

    @InjectView(R.id.res_smoker_view_buttons)
    LinearLayout smokerLayoutButtons;
    //text below
    @InjectView(R.id.reservation_by_phone_tv)
    TextView reservationByPhoneTv;
    @InjectView(R.id.reservation_number_reservation_tv)
    TextView reservationNumberReservationTv;
    @InjectView(R.id.reservation_date_tv)
    TextView reservationDateTv;
    @InjectView(R.id.reservation_time_tv)
    TextView reservationTimeTv;
    @InjectView(R.id.reservation_name_tv)
    TextView reservationNameTv;
    @InjectView(R.id.reservation_phone_tv)
    TextView reservationPhoneTv;
    @InjectView(R.id.reservation_email_tv)
    TextView reservationEmailTv;
    @InjectView(R.id.reservation_note_tv)
    TextView reservationNoteTv;


    boolean isSmoke = false;

    /**
     * Holds the date and time that will be submitted, starting at the moment the fragment is
     * created. Its date changes through onFinishEditDialog, and its hour and minute change only
     * through an accepted time pick.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Set in onJsonDownload from the position argument and null before that, which the click
     * handlers check.
     */
    Tab tab;

    /**
     * Party size, kept between 1 and 8 by the plus and minus cases and sent as the seat count.
     */
    int personCount = 1;
    /**
     * Day picked in the date dialog, used only to find that weekday's opening hours when the time
     * picker opens; like calendar, it starts at creation time.
     */
    Date selectedDate = new Date();

    public ReservationFragment() {

    }

    /**
     * Stores the index into the app's tab list, which onJsonDownload later reads back from the
     * arguments bundle.
     */
    public static ReservationFragment newInstance(int position) {
        ReservationFragment fragment = new ReservationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reservation, null);

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MobileApps mobileApps = getMobileApps();

        // setBackground exists only from API 16 (Jelly Bean), so older devices fall back to the
        // deprecated setBackgroundDrawable with the same themed selector.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            buttonPhone.setBackgroundDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonSelector());
        } else {
            buttonPhone.setBackground(App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonSelector());
        }

        // Shows the starting party size of 1 before any plus or minus press.
        textPersonCount.setText(Integer.toString(personCount));

        buttonPlus.setOnClickListener(this);
        buttonMinus.setOnClickListener(this);

        toggleSmoker.setOnClickListener(this);
        toggleNonSmoker.setOnClickListener(this);
        buttonNonSmoker.setOnClickListener(this);
        buttonSmoker.setOnClickListener(this);

        imagePhone.setImageDrawable(GraphicsHelper.getColoredDrawable2(R.drawable.icon_phone, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary(), false));

        // Handled by the buttonPhoneReservation case until onJsonDownload replaces this listener
        // with its own dialing listener.
        buttonPhone.setOnClickListener(this);

        buttonDate.setOnClickListener(this);
        buttonTime.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);

        // With cached app data the tab is set up synchronously here. Otherwise the download
        // reports back to onJsonDownload, or to onErrorDownload, which does nothing and leaves tab
        // null.
        if (mobileApps == null)
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        else
            onJsonDownload(mobileApps);


        textReservationAvailability.setVisibility(View.GONE);

        setLanguage();
        // Fills the date and time buttons from calendar, which at this point still holds the
        // current moment.
        updateDateViews();


    }

    void setLanguage() {
        // Every label comes from the vocabulary kept in preferences. The toggles get the same text
        // for on and off, so their caption stays the same in either state.
        Vocabulary v = Vocabulary.getFromPreferences(getActivity());

        //text below
        reservationByPhoneTv.setText(v.get("reservation_by_phone"));

        //smoker non smoker
        buttonNonSmoker.setText(v.get("reservation_non_smoker"));
        buttonSmoker.setText(v.get("reservation_smoker"));
        toggleNonSmoker.setText(v.get("reservation_non_smoker"));
        toggleNonSmoker.setTextOn(v.get("reservation_non_smoker"));
        toggleNonSmoker.setTextOff(v.get("reservation_non_smoker"));
        toggleSmoker.setText(v.get("reservation_smoker"));
        toggleSmoker.setTextOn(v.get("reservation_smoker"));
        toggleSmoker.setTextOff(v.get("reservation_smoker"));
        reservationNumberReservationTv.setText(v.get("reservation_people_count"));
        reservationDateTv.setText(v.get("reservation_date"));
        reservationTimeTv.setText(v.get("reservation_time"));
        reservationNameTv.setText(v.get("reservation_name_asterisk"));
        reservationPhoneTv.setText(v.get("reservation_tel_asterisk"));
        reservationEmailTv.setText(v.get("reservation_email_asterisk"));
        reservationNoteTv.setText(v.get("reservation_note"));
        buttonSubmit.setText(v.get("reservation_send_reservation"));
        mustBeFillMessageTv.setText(v.get("form_must_be_fill_message"));

    }

    @Override
    public void onJsonDownload(final MobileApps apps) {


        // The position stored by newInstance indexes the tab list of the downloaded data.
        int tabPosition = getArguments().getInt("position");

        tab = apps.getTabList().get(tabPosition);


        // When the tab allows smoking, non-smoking is preselected in both the button and toggle
        // controls. Otherwise both toggles are unchecked and both smoking layouts are hidden, so
        // the request sends smoker as false.
        if (tab.getReservation().hasSmoker()) {
            buttonSmoker.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_off));
            buttonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondary());

            buttonNonSmoker.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary());
            buttonNonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary());

            toggleNonSmoker.setChecked(true);
            toggleSmoker.setChecked(false);

        } else {
            buttonSmoker.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary());
            buttonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary());

            buttonNonSmoker.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_off));
            buttonNonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondary());

            toggleNonSmoker.setChecked(false);
            toggleSmoker.setChecked(false);

            smokerLayout.setVisibility(View.GONE);
            smokerLayoutButtons.setVisibility(View.GONE);
        }

        // Only one of the two smoking controls stays visible: before Honeycomb the plain button
        // row is used and the toggle layout hidden, and from Honeycomb on the toggles are used.
        // Submission reads toggleSmoker in both cases, which is why the button cases in onClick
        // also set the toggles.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            smokerLayout.setVisibility(View.GONE);
        } else {
            smokerLayoutButtons.setVisibility(View.GONE);
        }

        // Replaces the listener set in onViewCreated, so from here on taps use this dialer intent
        // rather than onClick. Unlike that case, it passes the phone number unchanged.
        buttonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + tab.getReservation().getPhone()));
                startActivity(callIntent);
            }
        });

        buttonSubmit.setOnClickListener(this);
    }

    /**
     * Maps a Calendar.DAY_OF_WEEK value onto the reservation day numbering and returns the first
     * matching entry. It returns null when the list has no entry for that day, including when the
     * list is empty.
     */
    static Reservation.AvailableDayTime getAvailableDay(List<Reservation.AvailableDayTime> availableDates, int calendarDay) {
        // Calendar days start on Sunday (1); reservation days use 1..7 with Sunday as 7
        calendarDay--;

        // Only Sunday reaches 0 after the decrement: SUNDAY (1) becomes 0 and then 7, while MONDAY
        // (2) becomes 1 and SATURDAY (7) becomes 6.
        if (calendarDay == 0)
            calendarDay = 7;

        Reservation.AvailableDayTime day = null;

        for (Reservation.AvailableDayTime d : availableDates) {
            if (d.getDay() == calendarDay) {
                day = d;
                break;
            }
        }
        return day;
    }


    /**
     * Download failures are ignored, so tab stays null and the form cannot be submitted.
     */
    @Override
    public void onErrorDownload(String err) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Rebuilds the menu from scratch each time, then adds action ids by the app's settings.
        // Push is always added, feedback when configured, loyalty cards when authentication has
        // them, voucher when enabled, and login or logout by the user's state when client login is
        // enabled. createOptionMenu turns the ids into items.
        menu.clear();

        inflater.inflate(R.menu.uni_menu, menu);

        ArrayList<Integer> menuItems = new ArrayList<Integer>();

        menuItems.add(ACTION_PUSH);

        if (getMobileApps().getFeedback() != null)
            menuItems.add(ACTION_FEEDBACK);

        if (App.getInstance().getMobileApps().getAuthentication() != null) {
            if (App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
                menuItems.add(ACTION_LOYALTY_CARD);
            }
        }

        if (App.getInstance().getMobileApps().getClient().isEnable_voucher()) {
            menuItems.add(ACTION_VOUCHER);
        }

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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSubmit:


                // Submits only once the tab is known and the form passes validation. The submit
                // button stays hidden until onResponse shows it again, so it cannot be tapped
                // again while the request is pending.
                if (tab != null && validateForm()) {
                    buttonSubmit.setVisibility(View.GONE);

                    ReservationRequest req = new ReservationRequest();

                    req.setId(tab.getReservation().getId());
                    req.setKey(tab.getReservation().getKey());
                    req.setName(editName.getText().toString());
                    // The date and time come from calendar, combining the date dialog's pick with
                    // any accepted time pick.
                    req.setDate(calendar.getTime());
                    req.setEmail(editEmail.getText().toString());
                    req.setNote(editNote.getText().toString());
                    req.setPhone(editPhone.getText().toString());
                    req.setSeats(personCount);
                    // Read from the toggle even on pre-Honeycomb devices where the button row is
                    // shown, since those buttons keep the toggles in step.
                    req.setSmoker(toggleSmoker.isChecked());

                    AdamClient.getInstance().sendReservation(req, this);
                }

                break;
            case R.id.buttonPhoneReservation:
                if (tab != null && tab.getReservation().getPhone() != null) {
                    // Spaces are removed, so "123 456 789" becomes tel:123456789. ACTION_DIAL
                    // opens the dialer without placing the call.
                    Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + tab.getReservation().getPhone().replace(" ", "")));
                    startActivity(intent);
                }
                break;
            case R.id.buttonMinus:
                // Keeps the party size at least 1, so presses at 1 are ignored.
                if (personCount > 1) {
                    personCount--;

                    textPersonCount.setText(Integer.toString(personCount));
                }
                break;
            case R.id.buttonPlus:
                // Caps the party size at 8, so presses at 8 are ignored.
                if (personCount < 8) {
                    personCount++;

                    textPersonCount.setText(Integer.toString(personCount));
                }
                break;
            case R.id.toggleNonSmoker:
                // Whatever the click itself toggled, the tapped toggle ends up on and the other
                // off, so the pair acts like radio buttons.
                toggleNonSmoker.setChecked(true);

                if (toggleSmoker.isChecked()) {
                    toggleSmoker.setChecked(false);
                }

                break;
            case R.id.toggleSmoker:
                toggleSmoker.setChecked(true);

                if (toggleNonSmoker.isChecked()) {
                    toggleNonSmoker.setChecked(false);
                }

                break;
            case R.id.buttonNonSmoker:
                // Styles the non-smoking button as selected and mirrors the choice into the
                // toggles that submission reads.
                buttonSmoker.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_off));
                buttonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondary());

                buttonNonSmoker.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary());
                buttonNonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary());

                toggleNonSmoker.setChecked(true);
                toggleSmoker.setChecked(false);
                break;
            case R.id.buttonSmoker:
                // Styles the smoking button as selected and mirrors the choice into the toggles
                // that submission reads.
                buttonSmoker.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary());
                buttonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary());

                buttonNonSmoker.setBackgroundDrawable(getResources().getDrawable(R.drawable.switcher_off));
                buttonNonSmoker.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondary());

                toggleNonSmoker.setChecked(false);
                toggleSmoker.setChecked(true);
                break;
            case R.id.buttonDate:
                if (tab == null) {
                    break;
                }
                // Index 0 is Sunday and 1 to 6 are Monday to Saturday, so reservation day 7 maps
                // to 0. For example, entries for days 1 and 7 mark openDays[1] and openDays[0].
                boolean[] openDays = new boolean[7];


                for (Reservation.AvailableDayTime day : tab.getReservation().getAvailableDayTimeList()) {
                    int d = day.getDay();
                    if (d == 7) d = 0;
                    openDays[d] = true;

                    Log.d("test", "volno:" + day.getDay() + ">" + day.getFrom() + " " + day.getTo());
                }

                // Offers the open weekdays together with the current date. The chosen date returns
                // through onFinishEditDialog, because this fragment is passed as the listener and
                // set as the target.
                DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(openDays, App.getInstance().getMobileApps(), new Date(), this);
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), IconPickerDialogFragment.TAG);

                break;
            case R.id.buttonTime:
                if (tab == null) {
                    break;
                }

                // Finds the opening hours of the weekday in selectedDate, using the same
                // Sunday-as-0 numbering as Date.getDay(). Only the hour before the colon is kept,
                // and if several entries share that day the last one wins. For example, "10:00" to
                // "22:30" gives minHours 10 and maxHours 22.
                int maxHours = 0;
                int minHours = 0;

                for (Reservation.AvailableDayTime day : tab.getReservation().getAvailableDayTimeList()) {
                    int d = day.getDay();
                    if (d == 7) d = 0;
                    if (d == selectedDate.getDay()) {
                        minHours = Integer.parseInt(day.getFrom().split(":")[0]);
                        maxHours = Integer.parseInt(day.getTo().split(":")[0]);
                    }
                }

                // The upper bound widens to 24 when the closing hour is 0, when there is no entry
                // for the day, or when closing comes before opening. For example, "18:00" to
                // "02:00" gives 2 < 18.
                if (maxHours == 0 || maxHours < minHours) {
                    maxHours = 24;
                }

                CustomTimePickerDialog tpd = new CustomTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    // Lets each dialog apply a time only once; later onTimeSet calls on the same
                    // dialog are ignored.
                    boolean fired = false;

                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        if (!fired) {
                            fired = true;

                            // Tests the picked time on calendar's date before changing calendar,
                            // so a rejected past time leaves the previous selection in place.
                            Calendar cal = Calendar.getInstance();
                            cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), hour, minute);

                            if (validateDateTime(cal)) {
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minute);

                                updateDateViews();
                            }
                        }
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, maxHours, minHours);
                tpd.show();

                break;
            default:
                break;
        }
    }

    /**
     * Compares against the current moment, so a time earlier today counts as past. On failure it
     * shows an alert crouton and returns false.
     */
    private boolean validateDateTime(Calendar date) {
        boolean valid = true;

        if (date.before(Calendar.getInstance())) {
            showAlertCrouton(Vocabulary.getFromPreferences(getActivity()).get("reservation_error_past_date"));
            valid = false;
        }

        return valid;
    }

    /**
     * Checks name, phone and email in that order and shows only the first failing field's message;
     * the note is optional. Phone and email must match the platform's Patterns.PHONE and
     * Patterns.EMAIL_ADDRESS, and since only emptiness is tested for the name, a name of spaces
     * passes.
     */
    private boolean validateForm() {
        boolean ok = false;

        Vocabulary v = Vocabulary.getFromPreferences(getActivity());


        //! Kontrola prazdneho pole
        if (editName.getText().toString().isEmpty()) {
            showAlertCrouton(v.get("reservation_error_name"));


        } else if (!android.util.Patterns.PHONE.matcher(editPhone.getText().toString()).matches()) {
            showAlertCrouton(v.get("reservation_error_phone"));


        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches()) {
            showAlertCrouton(v.get("reservation_error_email"));
        } else {
            ok = true;
        }

        return ok;
    }

    @Override
    public void onResponse(AdamResponse result) {
        super.onResponse(result);


        final Vocabulary v = Vocabulary.getFromPreferences(getActivity());

        // The submit button comes back whatever the outcome, so a failed request can be sent
        // again.
        buttonSubmit.setVisibility(View.VISIBLE);

        if (!result.hasError()) {
            // The dialog is built only while the fragment is attached, since the builder needs the
            // activity as its context.
            if (getActivity() != null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(v.get("reservation_thank_you"))
                        .setMessage(tab.getReservation().getSuccessfulMessage())
                        .setPositiveButton(v.get("reservation_add_to_calendar"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reads calendar when the button is tapped, so any picker change
                                // made in between would be used instead of the submitted time.
                                addToCalendar(getString(R.string.app_name), v.get("reservation_calendar_description"), calendar.getTime());
                            }
                        })
                        .setNegativeButton(v.get("reservation_cancel_add_to_calendar"), null)
                        .show();
            }
        }
    }

    @Override
    public void onFinishEditDialog(Date date) {
        // calendar takes the whole picked Date, time of day included, for submission, while
        // selectedDate drives the weekday lookup in the time case.
        calendar.setTime(date);
        selectedDate = date;

        updateDateViews();
    }

    void updateDateViews() {
        // Both formats use the default locale. "H:mm" prints the hour without a leading zero, for
        // example 9:05 rather than 09:05.
        SimpleDateFormat formatDate = new SimpleDateFormat("EEE, d.M.yyyy");
        buttonDate.setText(formatDate.format(calendar.getTime()));

        SimpleDateFormat formatTime = new SimpleDateFormat("H:mm");
        buttonTime.setText(formatTime.format(calendar.getTime()));
    }
}
