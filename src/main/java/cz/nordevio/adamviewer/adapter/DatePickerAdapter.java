/*
 * Builds the cells of a month grid and decides which days can be chosen. setData sets the allowed
 * weekdays, the colors and the initial selection, and moves the month to its first day. nextMonth
 * and prevMonth shift the month, and createDays rebuilds the list: null cells pad the first week
 * so Monday is column one, then one Date per day. getView draws the selected day in primary colors
 * and disabled days in gray. A click on an enabled day replaces the static selectedDate, keeping
 * its time, and redraws.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.MobileApps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Calendar of one month for the GridView of DatePickerDialogFragment (weeks start on Monday).
 * Days whose weekday is not allowed (allowedDays[Date.getDay()], Sunday = 0) and past days can't be picked.
 */
public class DatePickerAdapter extends BaseAdapter {

    /**
     * Static, so every instance shares one selection, and it remains after the adapter is gone.
     */
    public static Date selectedDate;

    private LayoutInflater mInflater;
    private boolean[] mAllowedDays;
    private MobileApps mApps;
    private Calendar mMonth;
    private List<Date> mDays = new ArrayList<Date>();

    public DatePickerAdapter(Context c) {
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * date must not be null, since it sets both the selection and the shown month; allowedDays
     * needs seven entries indexed by Date.getDay().
     */
    public void setData(boolean[] allowedDays, MobileApps apps, Date date) {
        mAllowedDays = allowedDays;
        mApps = apps;
        selectedDate = date;

        mMonth = Calendar.getInstance();
        mMonth.setTime(date);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        createDays();
    }

    public void nextMonth() {
        mMonth.add(Calendar.MONTH, 1);
        createDays();
    }

    public void prevMonth() {
        mMonth.add(Calendar.MONTH, -1);
        createDays();
    }

    public String getTitle() {
        // LLLL gives the stand-alone month name in the default locale.
        return new SimpleDateFormat("LLLL yyyy").format(mMonth.getTime());
    }

    private void createDays() {
        mDays.clear();
        Calendar day = (Calendar) mMonth.clone();
        // blank cells before the first day, Monday first
        int blank = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < blank; i++) {
            mDays.add(null);
        }
        int month = day.get(Calendar.MONTH);
        // Adds days until the calendar rolls into the next month, giving 28 to 31 dates after the
        // blanks.
        while (day.get(Calendar.MONTH) == month) {
            mDays.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        notifyDataSetChanged();
    }

    private boolean isSameDay(Date d1, Date d2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Compares calendar days only, ignoring the time; a null on either side gives false.
        return d1 != null && d2 != null && sdf.format(d1).equals(sdf.format(d2));
    }

    private boolean isPast(Date date) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Noon of the date is compared with midnight today, so today is never past and yesterday
        // always is.
        day.set(Calendar.HOUR_OF_DAY, 12);
        return day.before(today);
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public Date getItem(int position) {
        return mDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Blank, disallowed and past cells are disabled, so the list may not treat every item as
        // enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Date date = mDays.get(position);
        // Date.getDay() counts from Sunday = 0, unlike Calendar.
        return date != null && mAllowedDays[date.getDay()] && !isPast(date);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = mInflater.inflate(R.layout.item_datepicker_day, null);
        }
        TextView dayTv = (TextView) v.findViewById(R.id.day);
        final Date date = mDays.get(position);
        ColorSchema colorSchema = mApps.getConfig().getColorSchema();

        // Padding cells are reset fully, because a recycled view may still carry a day's text,
        // color and click listener.
        if (date == null) {
            dayTv.setText("");
            dayTv.setBackgroundColor(Color.TRANSPARENT);
            v.setOnClickListener(null);
            v.setClickable(false);
            return v;
        }

        Calendar day = Calendar.getInstance();
        day.setTime(date);
        dayTv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));

        // The selected day keeps primary colors even when it is disabled, such as a past initial
        // date.
        if (isSameDay(date, selectedDate)) {
            dayTv.setBackgroundColor(colorSchema.getBgPrimary());
            dayTv.setTextColor(colorSchema.getFontPrimary());
        } else {
            dayTv.setBackgroundColor(Color.TRANSPARENT);
            dayTv.setTextColor(isEnabled(position) ? colorSchema.getFontSecondary() : Color.LTGRAY);
        }

        if (isEnabled(position)) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // keep the time of the day
                    Calendar selected = Calendar.getInstance();
                    selected.setTime(selectedDate);
                    Calendar picked = Calendar.getInstance();
                    picked.setTime(date);
                    // Only year, month and day change: a selection of 14:30 on the 3rd plus a
                    // click on the 10th gives 14:30 on the 10th.
                    selected.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
                    selectedDate = selected.getTime();
                    // Redraws so the old and new selected cells swap colors.
                    notifyDataSetChanged();
                }
            });
        } else {
            v.setOnClickListener(null);
            v.setClickable(false);
        }
        return v;
    }
}
