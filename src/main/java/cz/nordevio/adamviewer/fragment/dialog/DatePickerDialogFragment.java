/*
 * Shows a month calendar grid where the user picks a date, then sends that date back to the
 * fragment that opened the dialog. The four-argument factory stores the allowed-day flags, the
 * apps object and the start date in static fields. Those fields are shared by every instance, so
 * they must be set before the view is created. onViewCreated hands them to a DatePickerAdapter.
 * The back and next buttons move the adapter by a month and refresh the title. The choose button
 * passes the adapter's static selectedDate to the target fragment through EditNameDialogListener,
 * then dismisses.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.DatePickerAdapter;
import cz.nordevio.adamviewer.base.BaseDialogFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;

import java.util.Date;

import roboguice.inject.InjectView;

public class DatePickerDialogFragment extends BaseDialogFragment {
    public static final String TAG = DatePickerDialogFragment.class.getSimpleName();

    /**
     * Static, so a later newInstance call overwrites the value for any dialog still open; it is
     * read only when the view is created.
     */
    static Date selectedDate;
    static MobileApps apps;
    @InjectView(R.id.day_mon_tv)
    TextView day_mon_tv;
    @InjectView(R.id.day_tue_tv)
    TextView day_tue_tv;
    @InjectView(R.id.day_wed_tv)
    TextView day_wed_tv;
    @InjectView(R.id.day_thu_tv)
    TextView day_thu_tv;
    @InjectView(R.id.day_fri_tv)
    TextView day_fri_tv;
    @InjectView(R.id.day_sat_tv)
    TextView day_sat_tv;
    @InjectView(R.id.day_sun_tv)
    TextView day_sun_tv;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.dialog_button)
    Button submitButton;
    @InjectView(R.id.buttonBack)
    Button buttonBack;
    @InjectView(R.id.buttonNext)
    Button buttonNext;
    /**
     * Per-day flags handed unchanged to DatePickerAdapter.setData; the adapter decides how they
     * are indexed.
     */
    static boolean[] allowedDates;

    /**
     * The target fragment must implement this, because the choose button casts the target fragment
     * to it.
     */
    public interface EditNameDialogListener {
        void onFinishEditDialog(Date date);
    }

    /**
     * Leaves the static fields as the last four-argument call set them, or null if that call never
     * happened, and sets no target fragment.
     */
    public static DatePickerDialogFragment newInstance() {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();

        return fragment;
    }

    /**
     * Static factory method for creating this DialogFragment. It injects the apps
     * object inside dialog and selectedDate.
     * @param apps
     * @param selectedDate
     * @return DialogFragment
     */
    public static DatePickerDialogFragment newInstance(boolean[] allowedDates, MobileApps apps, Date selectedDate, Fragment parentFragment) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();

        DatePickerDialogFragment.apps = apps;
        DatePickerDialogFragment.selectedDate = selectedDate;
        // Request code 0 is not read anywhere here; the target fragment is only used to receive
        // the chosen date.
        fragment.setTargetFragment(parentFragment, 0);
        DatePickerDialogFragment.allowedDates = allowedDates;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_datepicker, null);


        return v;
    }

    /**
     * Must run after the injected views are filled, which is why onViewCreated calls it last.
     */
    void setLanguage() {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        day_mon_tv.setText(vocabulary.get("other_dialog_mon"));
        day_tue_tv.setText(vocabulary.get("other_dialog_tue"));
        day_wed_tv.setText(vocabulary.get("other_dialog_wed"));
        day_thu_tv.setText(vocabulary.get("other_dialog_thu"));
        day_fri_tv.setText(vocabulary.get("other_dialog_fri"));
        day_sat_tv.setText(vocabulary.get("other_dialog_sat"));
        day_sun_tv.setText(vocabulary.get("other_dialog_sun"));
        submitButton.setText(vocabulary.get("other_dialog_choose"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GridView calendar = (GridView) view.findViewById(R.id.days);

        final DatePickerAdapter adapter = new DatePickerAdapter(getActivity());
        // From here on the adapter holds the current month and the selection.
        adapter.setData(allowedDates, apps, selectedDate);
        calendar.setAdapter(adapter);

        // A step forward and one back leaves the net month unchanged, while running the adapter's
        // month-change code before the first title is read.
        adapter.nextMonth();
        adapter.prevMonth();
        title.setText(adapter.getTitle());

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.nextMonth();
                title.setText(adapter.getTitle());
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.prevMonth();
                title.setText(adapter.getTitle());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws ClassCastException if the target fragment does not implement the
                // interface; it is null when the no-argument factory was used or a null parent was
                // passed.
                EditNameDialogListener dialogListener = (EditNameDialogListener) getTargetFragment();
                if (dialogListener != null) {
                    // Reads the adapter's static selectedDate, not this dialog's field, so it
                    // sends whatever the adapter last stored.
                    dialogListener.onFinishEditDialog(DatePickerAdapter.selectedDate);
                }
                // Dismisses whether or not a listener was found.
                dismiss();
            }
        });
        setLanguage();
    }
}
