/*
 * Lets the user pick a day, hour, minute and AM/PM on four wheels, all first set to the current
 * time. Select writes the choice as text into the given EditText and dismisses the dialog; Cancel
 * only dismisses it. The day wheel lists today and the _numDays days before it, with today as its
 * last item. The written date is built from the day adapter's calendar and the selected index, so
 * the wheel and the text share one base time.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.view.AbstractWheelTextAdapter;
import com.fenrotix.mitigation.view.ArrayWheelAdapter;
import com.fenrotix.mitigation.view.NumericWheelAdapter;
import com.fenrotix.mitigation.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeDialog extends Dialog {
    private Button _btnCancel, _btnSelect;
    /**
     * How many days back the day wheel reaches; 365 unless the three-argument constructor sets it.
     */
    private int _numDays;
    WheelView hours;
    WheelView mins;
    WheelView day;
    WheelView ampm;
    DayArrayAdapter da;
    private EditText _editText;
    Activity _parent;

    /**
     * The count replaces the 365 set by the two-argument constructor, and must be set before the
     * dialog is shown, since the day adapter copies it when onCreate builds that adapter.
     */
    public DateTimeDialog(Activity context, EditText et, int numberOfDays) {
        this(context, et);
        _numDays = numberOfDays;
    }
    
    public DateTimeDialog(Activity context, EditText et) {
        super(context);
        _parent = context;
        _editText = et;
        _numDays = 365;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the no-title feature to be requested before setContentView, or it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time2_layout);
        _btnSelect = (Button) findViewById(R.id.btnSelect);
        _btnCancel = (Button) findViewById(R.id.btnCancel);
        _btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        _btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Output is "<date> <hour>:<minute>:00 <AM|PM>". Minutes take two digits, so
                // minute 5 gives ":05:", and hour index 0 is written as 12.
                String time1 = (getDateInFormat(da.calendar, day.getCurrentItem()) + " " +
                        convertToHourFormat(hours.getCurrentItem()) + ":" +
                        String.format("%02d", mins.getCurrentItem()) + ":" + "00" + " " + getAmPmValue(ampm.getCurrentItem()));
                _editText.setText(time1);
                close();
            } 
            // Clones the calendar so the shared base time stays unchanged, then rolls it back by
            // _numDays minus n days. Since roll leaves the year alone, the year is worked out
            // separately: with 365 days and today the 40th day of the year, diff is 325, so index
            // 300 (65 days back) gets last year and index 364 gets this year. Other day counts
            // compare n with diff and with 365 minus today's day instead. The result is "Today" or
            // MM-dd, a dash and the year.
            private String getDateInFormat(Calendar c, int n) {

                c = (Calendar) c.clone();
                c.roll(Calendar.DAY_OF_YEAR, n - _numDays);
                StringBuilder strBuild = new StringBuilder();
                if (n == _numDays) strBuild.append("Today"); else {
                    Calendar c1 = Calendar.getInstance();
                    SimpleDateFormat sdf = null;
                    int currentDay = c1.get(Calendar.DAY_OF_YEAR);
                    int diff = _numDays - currentDay;

                    sdf = new SimpleDateFormat("MM-dd");
                    if (_numDays == 365) {
                        if (n <= diff) {
                            strBuild.append(sdf.format(c.getTime())).append("-").append(String.valueOf(c1.get(Calendar.YEAR) - 1));
                        } else strBuild.append(sdf.format(c.getTime())).append("-").append(String.valueOf(c1.get(Calendar.YEAR)));
                    } else {
                        if (n >= 365) {
                            if (n > diff) {
                                strBuild.append(sdf.format(c.getTime())).append("-").append(String.valueOf(c1.get(Calendar.YEAR) + 1));
                            } else {
                                strBuild.append(sdf.format(c.getTime())).append("-").append(String.valueOf(c1.get(Calendar.YEAR)));
                            }
                        } else {
                            if (n <= (365 - currentDay)) {
                                strBuild.append(sdf.format(c.getTime())).append("-").append(String.valueOf(c1.get(Calendar.YEAR) - 1));
                            } else {
                                strBuild.append(sdf.format(c.getTime())).append("-").append(String.valueOf(c1.get(Calendar.YEAR)));
                            }
                        }
                    }
                }
                return strBuild.toString();
            }

            private int convertToHourFormat(int n) {
                if (n == 0) return 12;
                return n;
            }

            // Index 0 is AM, matching the order of the AM/PM wheel's array.
            private String getAmPmValue(int n) {
                if (n == 0) return "AM";
                return "PM";
            }
        });

        Calendar calendar = Calendar.getInstance(Locale.US);
        hours = (WheelView) findViewById(R.id.hour);
        // The hour wheel holds 0 to 12, 13 items, each at the index of its value, so the current
        // HOUR (0 to 11) selects its own item.
        NumericWheelAdapter hadapter = new NumericWheelAdapter(_parent, 0, 12, "%02d");
        hadapter.setItemResource(R.layout.wheel_text_item);
        hadapter.setItemTextResource(R.id.text);
        hours.setViewAdapter(hadapter);

        mins = (WheelView) findViewById(R.id.mins);
        NumericWheelAdapter minsadapter = new NumericWheelAdapter(_parent, 0, 59, "%02d");
        minsadapter.setItemResource(R.layout.wheel_text_item);
        minsadapter.setItemTextResource(R.id.text);
        mins.setViewAdapter(minsadapter);
        // Only the minute wheel wraps around.
        mins.setCyclic(true);

        ampm = (WheelView) findViewById(R.id.ampm);
        // AM comes first so the index equals Calendar.AM_PM, which is 0 for AM and 1 for PM.
        ArrayWheelAdapter<String> ad = new ArrayWheelAdapter<String>(_parent, new String[]{"AM", "PM"});
        ad.setItemResource(R.layout.wheel_text_item);
        ad.setItemTextResource(R.id.text);
        ampm.setViewAdapter(ad);

        day = (WheelView) findViewById(R.id.day);
        da = new DayArrayAdapter(_parent, calendar);
        day.setViewAdapter(da);
        hours.setCurrentItem(calendar.get(Calendar.HOUR));
        mins.setCurrentItem(calendar.get(Calendar.MINUTE));
        ampm.setCurrentItem(calendar.get(Calendar.AM_PM));
        // Index _numDays is the last item, which is today.
        day.setCurrentItem(_numDays);
    }

    protected void close() {
        dismiss();
    }

    private class DayArrayAdapter extends AbstractWheelTextAdapter {
        Calendar calendar;
        /**
         * Copied from _numDays when the adapter is built.
         */
        private int daysCount = _numDays;
    
        /**
         * Constructor
         */
        protected DayArrayAdapter(Context context, Calendar calendar) {
            super(context, R.layout.time2_day, NO_RESOURCE);
            this.calendar = calendar;
            if (calendar != null) {
                setDaysCount(calendar);
            }
            setItemTextResource(R.id.time2_monthday);
        }

        private void setDaysCount(Calendar calendar) {}

        @Override
        protected CharSequence getItemText(int n) {
            return "";
        }

        @Override
        public int getItemsCount() {
            // Today plus daysCount earlier days, so 365 gives 366 items.
            return daysCount + 1;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Find day, counted back from today (the last item)
            int offset = -daysCount + index;
            Calendar tempDate = (Calendar) calendar.clone();
            // roll changes only the day of the year and keeps the year, so going back past the
            // year's first day wraps to later days of the same year. For index 364 of 365 the
            // offset is -1, yesterday.
            tempDate.roll(Calendar.DAY_OF_YEAR, offset);

            View view = super.getItem(index, cachedView, parent);
            TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
            // Today's item shows no weekday; other items show the short weekday name.
            if (offset == 0) {
                weekday.setText("");
            } else weekday.setText(new SimpleDateFormat("EEE").format(tempDate.getTime()));
            TextView day = (TextView) view.findViewById(R.id.time2_monthday);
            day.setText(new SimpleDateFormat("MMM d").format(tempDate.getTime()));
            day.setTextColor(0xFF111111);
            return view;
        }
    }
}
