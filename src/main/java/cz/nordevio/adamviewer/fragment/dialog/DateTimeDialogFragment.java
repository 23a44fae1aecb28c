/*
 * Shows a date picker, a time picker or both, and delivers the combined choice as a Calendar to
 * the OrderFragment set as target. The factory stores two int flags in the arguments bundle.
 * onViewCreated reads them, hides each unused picker and its title, and stops the date picker
 * going before today. The OK button starts from the current moment and overwrites only the fields
 * of the pickers that are turned on. It then calls onDateTimeSet on the target and dismisses. The
 * caller must set an OrderFragment as target before the dialog is shown, since the button casts
 * and calls it without checks.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseDialogFragment;
import cz.nordevio.adamviewer.fragment.OrderFragment;
import cz.nordevio.adamviewer.model.Vocabulary;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * Creates a dialog with date and time picker.
 */
public class DateTimeDialogFragment extends BaseDialogFragment {
    public static final String TAG = DateTimeDialogFragment.class.getSimpleName();

    //Date
    @InjectView(R.id.dialog_date_picker)
    DatePicker mDatePicker;
    @InjectView(R.id.dialog_date_title)
    TextView mDateTitle;

    //Time
    @InjectView(R.id.dialog_time_picker)
    TimePicker mTimePicker;
    @InjectView(R.id.dialog_time_title)
    TextView mTimeTitle;

    @InjectView(R.id.dialog_button)
    Button mOkButton;

    /**
     * Static factory method for creating this DialogFragment. It injects the date and time
     * integers inside dialog.
     * @param date Determines whether the date picker shall be present.
     * @param time Determines whether the time picker shall be present.
     * @return DialogFragment
     */
    public static DateTimeDialogFragment newInstance(int date, int time) {
        // A flag of 0 hides its picker; the OK handler reads a picker only when its flag is
        // exactly 1.
        DateTimeDialogFragment paymentDialog = new DateTimeDialogFragment();
        Bundle arg = new Bundle();
        arg.putInt("time", time);
        arg.putInt("date", date);
        paymentDialog.setArguments(arg);
        return paymentDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_datetime, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        // getArguments is null when the dialog was not built by the factory, and this line then
        // throws.
        final int time = getArguments().getInt("time");
        final int date = getArguments().getInt("date");

        // Captured once when the view is created; both the minimum date and the older-API clamp
        // compare against this moment.
        final Calendar cal = Calendar.getInstance();

        mDateTitle.setText(vocabulary.get("other_dialog_choose_date"));
        mTimeTitle.setText(vocabulary.get("other_dialog_choose_time"));
        mOkButton.setText(vocabulary.get("other_dialog_ok"));

        if (date == 0) {
            mDatePicker.setVisibility(View.GONE);
            mDateTitle.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Setting the minimum one second before now keeps the current day inside the
                // allowed range.
                mDatePicker.setMinDate(cal.getTimeInMillis() - 1000);
            } else {
                // Below Honeycomb the minimum is set by another route: the picker starts on today,
                // and a change listener snaps earlier dates back.
                final int minYear = cal.get(Calendar.YEAR);
                final int minMonth = cal.get(Calendar.MONTH);
                final int minDay = cal.get(Calendar.DAY_OF_MONTH);
                mDatePicker.init(minYear, minMonth, minDay, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, month, day);
                        // newDate keeps the current time of day, so picking today gives a moment
                        // slightly after cal and is accepted; any earlier day is reset to today.
                        if (cal.after(newDate)) {
                            // Passing this same listener again keeps the clamp active for later
                            // changes.
                            view.init(minYear, minMonth, minDay, this);
                        }
                    }
                });
            }
        }

        if (time == 0) {
            mTimePicker.setVisibility(View.GONE);
            mTimeTitle.setVisibility(View.GONE);
        } else {
            mTimePicker.setIs24HourView(true);
        }

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from now, so a hidden date picker keeps today and a hidden time picker
                // keeps the current hour and minute; seconds and milliseconds are always those of
                // the click.
                Calendar cal = Calendar.getInstance();

                if (date == 1) {
                    int day = mDatePicker.getDayOfMonth();
                    int month = mDatePicker.getMonth();
                    int year = mDatePicker.getYear();

                    // Only year, month and day are replaced here; the hour and minute stay at the
                    // click moment unless the time block runs.
                    cal.set(year, month, day);

                }

                if (time == 1) {

                    int hour = mTimePicker.getCurrentHour();
                    int minute = mTimePicker.getCurrentMinute();

                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);

                }
                // Throws ClassCastException if the target is not an OrderFragment; a missing
                // target is null and fails on the next line.
                OrderFragment targetFragment = (OrderFragment) getTargetFragment();
                targetFragment.onDateTimeSet(cal);
                dismiss();
            }
        });
    }
}
