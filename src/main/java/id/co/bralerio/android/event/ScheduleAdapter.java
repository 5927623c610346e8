/*
 * Lists event schedules as rows that show a date or date range and an hour range, painting one
 * selected row in the highlight colours. selecteds is a list of 0/1 flags kept the same length as
 * schedules. Each add rebuilds it to all zeros, and setSelected leaves a single 1. Each row bind
 * sorts schedules first, so a row position refers to the sorted order.
 */
package id.co.bralerio.android.event;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Schedule;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;
import id.co.bralerio.android.view.GAGothamRoundedMediumTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ScheduleAdapter extends BaseAdapter {

    private Context context;
    private List<Schedule> schedules;
    /**
     * One flag per schedule: 1 means the row is drawn as selected, 0 means it is not.
     */
    private List<Integer> selecteds;


    public ScheduleAdapter(Context context) {
        this.context = context;
    }

    public void addSchedule(Schedule schedule) {
        if (schedules == null) {
            schedules = new ArrayList<>();
        }
        schedules.add(schedule);
        // Rebuilding the flags to the new size also drops any earlier selection.
        createSelected(schedules.size());
    }

    public void addSchedules(List<Schedule> schedules) {
        if (this.schedules == null) {
            this.schedules = new ArrayList<>();
        }
        this.schedules.addAll(schedules);

        createSelected(this.schedules.size());
    }

    public void clear() {
        schedules = new ArrayList<>();
        selecteds = new ArrayList<>();
    }

    /**
     * Replaces the flag list instead of extending it, so every flag comes back as 0.
     */
    private void createSelected(int size) {
        selecteds = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            selecteds.add(0);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (schedules != null && !schedules.isEmpty()) {
            count += schedules.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return schedules != null && !schedules.isEmpty() ? schedules.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return onCreateSchedules(view, position);
    }


    private View onCreateSchedules(
            View convertedView,
            final int index
    ) {
        // The list is sorted on every bind before it is read at index, so an add that changes the
        // order is picked up on the next redraw.
        sortSchedule();

        final View view;
        if (convertedView == null) {
            view = View.inflate(context, R.layout.view_schedule_list, null);
        } else {
            view = convertedView;
        }

        boolean isSelected;

        // selecteds has an entry at index: addSchedule and addSchedules size it to match schedules.
        if (selecteds.get(index) == 1) {
            isSelected = true;
        } else {
            isSelected = false;
        }

        if (schedules != null) {
            // Produces the full weekday name, a two-digit day, the short month name and a
            // four-digit year, with English names whatever the device locale.
            SimpleDateFormat format = new SimpleDateFormat(
                    "EEEE, dd MMM yyyy", Locale.US
            );

            String dateStart = format.format(schedules.get(index).getStartDate());
            String dateEnd = format.format(schedules.get(index).getEndDate());

            // for date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(schedules.get(index).getStartDate());
            // Start and end are compared only by day of the year. When they match, a single date
            // is shown instead of a range.
            int dayStart = calendar.get(Calendar.DAY_OF_YEAR);

            calendar.setTime(schedules.get(index).getEndDate());
            int dayEnd = calendar.get(Calendar.DAY_OF_YEAR);

            // for hour
            format = new SimpleDateFormat("kk");
            String hourStart = format.format(schedules.get(index).getStartDate());
            String hourEnd = format.format(schedules.get(index).getEndDate());

            GAGothamRoundedBoldTextView scheduleDateTextView = (GAGothamRoundedBoldTextView) view.findViewById(R.id.scheduleDate_textView);
            GAGothamRoundedMediumTextView scheduleHourTextView = (GAGothamRoundedMediumTextView) view.findViewById(R.id.scheduleHour_textView);

            // Set schedule date for list
            if (dayStart == dayEnd)
                scheduleDateTextView.setText(dateStart);
            else {
                scheduleDateTextView.setText(dateStart + " - " + dateEnd);
            }

            // Set schedule hour for list
            scheduleHourTextView.setText(
                    GAHelper.changeHourSetting(Integer.parseInt(hourStart))
                            + " - "
                            + GAHelper.changeHourSetting(Integer.parseInt(hourEnd))
            );

            // Both branches set every colour, so a recycled row never keeps the look of the row it
            // showed before.
            if (isSelected) {
                view.setBackgroundColor(context.getResources().getColor(R.color.ga_blue));
                scheduleDateTextView.setTextColor(Color.WHITE);
                scheduleHourTextView.setTextColor(Color.WHITE);

            } else {
                view.setBackgroundColor(Color.WHITE);
                scheduleDateTextView.setTextColor(context.getResources().getColor(R.color.ga_blue));
                scheduleHourTextView.setTextColor(context.getResources().getColor(R.color.ga_grey));

            }
        }

        return view;
    }


    public void chooseSchedule(int index) {
    }


    public void sortSchedule() {
        // The first sort uses Schedule's natural order. The second sort then orders by the start
        // date's day of the year, and because Collections.sort is stable, schedules on the same
        // day keep the order from the first sort.
        Collections.sort(schedules);
        Collections.sort(schedules, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule x, Schedule y) {
                Calendar c1 = Calendar.getInstance();
                c1.setTime(x.getStartDate());
                Calendar c2 = Calendar.getInstance();
                c2.setTime(y.getStartDate());

                Integer c1Date = c1.get(Calendar.DAY_OF_YEAR);
                Integer c2Date = c2.get(Calendar.DAY_OF_YEAR);

                if (c1Date < c2Date) {
                    return -1;
                } else if (c1Date > c2Date) {
                    return 1;
                } else {
                    c1.setTime(x.getStartDate());
                    c2.setTime(y.getStartDate());
                    // Both days are equal at this point, so this returns 0 and leaves tied
                    // schedules in their current order.
                    return Integer.valueOf(c2.get(Calendar.DAY_OF_YEAR)).compareTo(c1Date);
                }
            }
        });
    }

    /**
     * Leaves exactly one flag set. index must be below the number of schedules.
     */
    public void setSelected(int index) {
        resetSelection();
        selecteds.set(index, 1);
    }

    private void resetSelection() {
        // Sets every flag to 0 without changing the list's length.
        Collections.fill(selecteds, 0);
    }

}
