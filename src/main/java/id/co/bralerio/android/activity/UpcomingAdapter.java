/*
 * Feeds a ListView of upcoming activities grouped under date headers, followed by a trailing
 * loading row. addSummaries merges incoming summaries into a flat list, dropping any whose
 * activity id is already present, then resets every check flag and calls onCreateHashMap.
 * onCreateHashMap sorts that list in place and groups it into summaryListHashMap under header
 * keys, recording the keys in display order in dates. getCount, getItemViewType, getLevelOneIndex
 * and getIndex all walk dates and the groups in the same order to map a list position to a header
 * or a group member. When there is no data, the first row is a not-found message, and the loading
 * row's visibility comes from changeVisibility.
 */
package id.co.bralerio.android.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.bralerio.android.GAPagingBridge;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Summary;
import id.co.bralerio.android.helper.GAHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class UpcomingAdapter extends BaseAdapter implements GAPagingBridge<Summary> {

    /**
     * View type ids run from 0 to 3, and getViewTypeCount reports VIEW_TYPES.length (4) so that
     * ListView recycles views only within the same type.
     */
    private static final int VIEW_TYPE_NOT_FOUND = 0;
    private static final int VIEW_TYPE_SCHEDULE = 1;
    private static final int VIEW_TYPE_ACTIVITY = 2;
    private static final int VIEW_TYPE_LOADING = 3;

    private static final int VIEW_TYPES[] = new int[]{
            VIEW_TYPE_NOT_FOUND,
            VIEW_TYPE_SCHEDULE,
            VIEW_TYPE_ACTIVITY,
            VIEW_TYPE_LOADING
    };

    private Context context;

    /**
     * Receives onShowDetailActivity with an activity id when a row's show-ticket button is tapped.
     */
    private UpcomingFragment fragment;

    /**
     * Applied to the loading row each time it is bound; the GONE default keeps it hidden until
     * changeVisibility says otherwise.
     */
    private int visibility = View.GONE;

    /**
     * Flat list of every summary; this is the same list that onCreateHashMap sorts in place and
     * flags.
     */
    private List<Summary> summaries;

    /**
     * Maps each header key to its group of summaries; its keys are the entries of dates.
     */
    private HashMap<String, List<Summary>> summaryListHashMap;

    /**
     * Header keys in display order; together with summaryListHashMap they define every row except
     * the loading and not-found rows.
     */
    private List<String> dates;

    public UpcomingAdapter(Context context, UpcomingFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Takes effect the next time the loading row is bound; the list is not refreshed here.
     */
    public void changeVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Skipped when isDataSame reports a match. Insertion is handed to addItemIntoTop or
     * addItemIntoBottom, and unlike addSummaries the grouping is not rebuilt here.
     */
    public void addSummary(Summary item, boolean isOnTop) {

        if (summaries == null) {
            summaries = new ArrayList<>();
        }

        if (!isDataSame(item)) {
            if (isOnTop) {
                addItemIntoTop(item);
            }
            else {
                addItemIntoBottom(item);
            }
        }
    }

    public void addSummaries(List<Summary> itemList, boolean isOnTop) {

        if (summaries == null) {
            summaries = new ArrayList<>();
        }

        // Drops incoming items whose activity id is already present; this edits itemList itself.
        List<Summary> temp = removeSameDatas(itemList);

        if (temp != null && !temp.isEmpty()) {

            if (isOnTop) {
                // When the list is empty, addAll keeps the incoming order; otherwise
                // addListIntoTop places the items in front, reversed.
                if (!summaries.isEmpty()) {
                    addListIntoTop(temp);
                }
                else {
                    summaries.addAll(temp);
                }
            }
            else {
                addListIntoBottom(temp);
            }
        }
        // onCreateHashMap skips summaries that are already flagged, so the flags from the previous
        // grouping must be cleared first, or those summaries would vanish from the rows.
        resetCheckSummary();
        // The grouping is rebuilt from the whole list each time, and because it sorts summaries in
        // place, the final row order comes from the sort and not from the insertion order.
        onCreateHashMap(summaries);
    }

    /**
     * Resets to empty lists rather than null, so getCount returns 1 and position 0 becomes the
     * not-found row.
     */
    public void clear() {

        summaries = new ArrayList<>();
        summaryListHashMap = new HashMap<>();
        dates = new ArrayList<>();
    }

    /**
     * Groups the summaries under date keys: unscheduled ones by purchase/expiry range,
     * scheduled ones by the day of their first schedule's end date.
     */
    public void onCreateHashMap(List<Summary> summaryList) {

        // A fresh map on every call; the format gives full English weekday and month names for the
        // header keys.
        summaryListHashMap = new HashMap<>();
        SimpleDateFormat currentSdf = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.US);
        // Collections.sort is stable. The second sort puts unscheduled summaries first, as the
        // natural order does, and keeps the natural order where both summaries have schedules.
        Collections.sort(summaryList);
        Collections.sort(summaryList, new Comparator<Summary>() {
            @Override
            public int compare(Summary s1, Summary s2) {
                int stat = 0;
                if (s1.getSchedules() == null || s1.getSchedules().isEmpty()) {
                    if (s2.getSchedules() != null && !s2.getSchedules().isEmpty()) {
                        stat = -1;
                    }
                    else {
                        Calendar s1Cal = Calendar.getInstance();
                        s1Cal.setTime(s1.getOrder().getPurchasedDate());
                        Calendar s2Cal = Calendar.getInstance();
                        s2Cal.setTime(s2.getOrder().getPurchasedDate());

                        // The year and the day of the year are compared, so the time of day
                        // is ignored.
                        Integer s1Date = s1Cal.get(Calendar.YEAR) * 1000 + s1Cal.get(Calendar.DAY_OF_YEAR);
                        Integer s2Date = s2Cal.get(Calendar.YEAR) * 1000 + s2Cal.get(Calendar.DAY_OF_YEAR);

                        // Day of year never exceeds 366, so these keys order by year first: day
                        // 365 of year Y gives Y*1000+365, which is below (Y+1)*1000+1.
                        if (s1Date < s2Date) {
                            stat = -1;
                        }
                        else if (s1Date > s2Date) {
                            stat = 1;
                        }
                        else {
                            // On the same purchase day, the summary whose first ticket expires on
                            // the later day sorts first, because s2 is compared against s1.
                            s1Cal.setTime(s1.getTicketSummaries().get(0).getExpiredDate());
                            s2Cal.setTime(s2.getTicketSummaries().get(0).getExpiredDate());

                            s1Date = s1Cal.get(Calendar.YEAR) * 1000 + s1Cal.get(Calendar.DAY_OF_YEAR);
                            s2Date = s2Cal.get(Calendar.YEAR) * 1000 + s2Cal.get(Calendar.DAY_OF_YEAR);

                            stat = Integer.valueOf(s2Date).compareTo(s1Date);
                        }
                    }
                }
                else if (s2.getSchedules() == null || s2.getSchedules().isEmpty()) {
                    // A scheduled summary sorts after an unscheduled one; two scheduled summaries
                    // compare as 0 and keep the order from the first sort.
                    stat = 1;
                }
                return stat;
            }
        });

        // Keys are added in the sorted position of each group's first member, which fixes the
        // header order.
        dates = new ArrayList<>();
        for (int i = 0; i < summaryList.size(); i++) {

            // A flagged summary was already taken into an earlier group, so each summary lands in
            // one group only.
            if (!summaryList.get(i).isCheck()) {
                if (summaryList.get(i).getSchedules() == null || summaryList.get(i).getSchedules().isEmpty()) {

                    // Unscheduled summaries share a group when the formatted purchase day and
                    // first-ticket expiry day both match, so the time of day is ignored.
                    String startDate = currentSdf.format(summaryList.get(i).getOrder().getPurchasedDate());

                    // Reads the first ticket summary, so every unscheduled summary needs at least
                    // one.
                    String endDate = currentSdf.format(summaryList.get(i).getTicketSummaries().get(0).getExpiredDate());
                    String key = startDate + " - " + endDate;

                    List<Summary> group = new ArrayList<>();

                    group.add(summaryList.get(i));
                    summaryList.get(i).setCheck(true);
                    // The scan starts at 0, but earlier entries are already flagged and so are
                    // skipped.
                    for (int j = 0; j < summaryList.size(); j++) {
                        if (i != j && !summaryList.get(j).isCheck() && (summaryList.get(j)
                                .getSchedules() == null || summaryList.get(j).getSchedules().isEmpty())) {

                            String sDate = currentSdf.format(summaryList.get(j).getOrder().getPurchasedDate());
                            String eDate = currentSdf.format(summaryList.get(j).getTicketSummaries().get(0).getExpiredDate());
                            String sKey = sDate + " - " + eDate;
                            if (key.equals(sKey)) {
                                summaryList.get(j).setCheck(true);
                                group.add(summaryList.get(j));
                            }
                        }
                    }
                    summaryListHashMap.put(key, group);
                    dates.add(key);
                }
                else {

                    if (!summaryList.get(i).isCheck()) {
                        Calendar endCal = Calendar.getInstance();
                        endCal.setTime(summaryList.get(i).getSchedules().get(0).getEndDate());
                        List<Summary> group = new ArrayList<>();
                        group.add(summaryList.get(i));
                        summaryList.get(i).setCheck(true);
                        for (int j = 0; j < summaryList.size(); j++) {
                            if (i != j && !summaryList.get(j).isCheck() && summaryList.get(j)
                                    .getSchedules() != null && !summaryList.get(j).getSchedules().isEmpty()) {
                                Calendar j_endCal = Calendar.getInstance();
                                j_endCal.setTime(summaryList.get(j).getSchedules().get(0).getEndDate());
                                // Scheduled summaries are grouped by the day (year and day of the
                                // year) of their first schedule's end date.
                                int endDay1 = endCal.get(Calendar.DAY_OF_YEAR);

                                int endDay2 = j_endCal.get(Calendar.DAY_OF_YEAR);
                                // Both the day of year and the year must match; the day of year
                                // alone would merge the same day of different years.
                                if (endDay1 == endDay2 && endCal.get(Calendar.YEAR) == j_endCal.get(Calendar.YEAR)) {
                                    summaryList.get(j).setCheck(true);
                                    group.add(summaryList.get(j));
                                }
                            }
                        }
                        // The header text comes from the first member only: a single date when its
                        // first schedule starts and ends on the same day of the year, otherwise
                        // "start - end".
                        Calendar startDay = Calendar.getInstance();
                        startDay.setTime(summaryList.get(i).getSchedules().get(0).getStartDate());
                        int startDayInt = startDay.get(Calendar.DAY_OF_YEAR);
                        startDay.setTime(summaryList.get(i).getSchedules().get(0).getEndDate());
                        int endDayInt = startDay.get(Calendar.DAY_OF_YEAR);
                        String keyDate = "";
                        if (startDayInt == endDayInt) {
                            keyDate = currentSdf.format(summaryList.get(i).getSchedules().get(0).getStartDate());
                        }
                        else {
                            keyDate = currentSdf.format(summaryList.get(i).getSchedules().get(0).getStartDate()) + " " +
                                    "- " + currentSdf.format(summaryList.get(i).getSchedules().get(0).getEndDate());
                        }
                        summaryListHashMap.put(keyDate, group);
                        dates.add(keyDate);
                    }
                }
            }
        }
    }

    private void resetCheckSummary() {

        // Clears the flag on every summary so that onCreateHashMap can group all of them again.
        for (int i = 0; i < summaries.size(); i++) {

            summaries.get(i).setCheck(false);
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    @Override
    public int getCount() {

        // One row per summary, one per header and one trailing loading row: for example, headers
        // over groups of 2 and 1 give 3 + 2 + 1 = 6 rows.
        int count = 0;
        if (summaries != null && !summaries.isEmpty()) {
            count += summaries.size();
        }

        if (dates != null && !dates.isEmpty()) {
            count += dates.size();
        }
        return count + 1;
    }

    @Override
    public Object getItem(int i) {
        // Rows are resolved by position through the index helpers, not through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // With no summaries, getCount is 1, so this not-found row is the only one.
        if ((summaries == null || summaries.isEmpty()) && position == 0) {
            return VIEW_TYPE_NOT_FOUND;
        }
        else if (dates != null && !dates.isEmpty() && position < (dates.size() + summaries.size())) {

            // Walks the headers in order, with each header taking one slot followed by its
            // members; with groups of 2 and 1, positions 0 and 3 are headers and positions 1, 2
            // and 4 are activities.
            int idx = 0;

            for (int i = 0; i < dates.size(); i++) {

                if (position == idx) {
                    return VIEW_TYPE_SCHEDULE;
                }
                idx++;

                List<Summary> group = summaryListHashMap.get(dates.get(i));

                for (int j = 0; j < group.size(); j++) {
                    if (idx == position) {
                        return VIEW_TYPE_ACTIVITY;
                    }
                    idx++;
                }
            }
            return -1;
        }
        // The last position, past all headers and members, is the loading row.
        return VIEW_TYPE_LOADING;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Both indexes are computed for every row, but only activity rows use idx; header rows use
        // dateIdx alone.
        int type = getItemViewType(position);
        int idx = getIndex(position);
        int dateIdx = getLevelOneIndex(position);
        if (type == VIEW_TYPE_NOT_FOUND) {
            return onCreateNotFoundEvent(view);
        }
        else if (type == VIEW_TYPE_SCHEDULE) {
            return onCreateSchedule(view, dateIdx);
        }
        else if (type == VIEW_TYPE_ACTIVITY) {
            return onCreateActivity(view, idx, dateIdx);
        }
        return onCreateLoadingView(view);
    }

    /**
     * Same walk as getItemViewType, returning the index in dates of the header at position or of
     * the group that contains it, or 0 when there are no dates.
     */
    private int getLevelOneIndex(int position) {

        int idx = 0;
        if (dates != null && !dates.isEmpty()) {

            for (int i = 0; i < dates.size(); i++) {

                if (idx == position) {
                    return i;
                }
                idx++;

                List<Summary> group = summaryListHashMap.get(dates.get(i));

                for (int j = 0; j < group.size(); j++) {
                    if (idx == position) {
                        return i;
                    }
                    idx++;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the header index for a header position, but the index within its group for a member
     * position; in the 2-and-1 example, position 4 gives 0.
     */
    private int getIndex(int position) {

        int idx = 0;
        if (dates != null && !dates.isEmpty()) {

            for (int i = 0; i < dates.size(); i++) {

                if (idx == position) {
                    return i;
                }
                idx++;

                List<Summary> group = summaryListHashMap.get(dates.get(i));

                for (int j = 0; j < group.size(); j++) {
                    if (idx == position) {
                        return j;
                    }
                    idx++;
                }
            }
        }

        return 0;
    }

    private View onCreateSchedule(View convertView, int idx) {

        if (convertView == null) {
            // ListView passes only a convertView of the same view type, so a reused view already
            // has this layout.
            convertView = View.inflate(context, R.layout.view_activity_upcoming_header, null);
        }

        TextView scheduleTextView = (TextView) convertView.findViewById(R.id.schedule_textView);

        scheduleTextView.setText(dates.get(idx));

        return convertView;
    }

    private View onCreateActivity(View convertView, final int idx, int dateIdx) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_activity_upcoming_content, null);
        }

        TextView activityTextView = (TextView) convertView.findViewById(R.id.activity_textView);
        TextView descriptionTextView = (TextView) convertView.findViewById(R.id.description_textView);
        View showTicketButton = convertView.findViewById(R.id.show_ticket_btn);
        View bottomLine = convertView.findViewById(R.id.bottom_line);

        final List<Summary> group = summaryListHashMap.get(dates.get(dateIdx));

        // A scheduled summary shows the activity name with its first schedule's start and end
        // hours, built through "HH" and GAHelper.changeHourSetting; otherwise the name alone is
        // shown.
        if (group.get(idx).getSchedules() != null && !group.get(idx).getSchedules().isEmpty()) {

            SimpleDateFormat fmt = new SimpleDateFormat("HH");
            String start = fmt.format(group.get(idx).getSchedules().get(0).getStartDate());
            String end = fmt.format(group.get(idx).getSchedules().get(0).getEndDate());

            activityTextView.setText(group.get(idx).getActivity().getName() + " / " +
                    GAHelper.changeHourSetting(Integer.parseInt(start)) + " - " +
                    GAHelper.changeHourSetting(Integer.parseInt(end)));
        }
        else {
            activityTextView.setText(group.get(idx).getActivity().getName());
        }
        descriptionTextView.setText(group.get(idx).getActivity().getDescription());

        // The divider is hidden on a group's last member so that none appears above the next
        // header; it is set both ways because recycled views keep their previous visibility.
        if (idx + 1 == group.size()) {

            bottomLine.setVisibility(View.GONE);
        }
        else {

            bottomLine.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each bind and captures this bind's group and idx, so a
        // recycled row opens the activity it currently shows.
        showTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fragment.onShowDetailActivity(group.get(idx).getActivity().getActivityId());
            }
        });
        return convertView;
    }

    private View onCreateNotFoundEvent(View convertView) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_data_not_found, null);
        }

        TextView notFoundTextView = (TextView) convertView.findViewById(R.id.not_found_textView);
        notFoundTextView.setText(context.getResources().getString(R.string.activity_not_found));

        return convertView;
    }

    private View onCreateLoadingView(View convertView) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_loading, null);
        }
        // Both new and recycled loading views get the current visibility on each bind.
        convertView.setVisibility(visibility);

        return convertView;
    }

    @Override
    public void addItemIntoTop(Summary item) {
    }

    @Override
    public void addItemIntoBottom(Summary item) {
    }

    @Override
    public void addListIntoTop(List<Summary> itemList) {

        // Reverse, append and reverse puts the new items in front but in reversed order: [A, B]
        // with [C, D] becomes [D, C, A, B].
        Collections.reverse(summaries);
        summaries.addAll(itemList);
        Collections.reverse(summaries);
    }

    @Override
    public void addListIntoBottom(List<Summary> itemList) {

        summaries.addAll(itemList);
    }

    @Override
    public boolean isDataSame(Summary item) {

        boolean stat = true;

        // A null item counts as already present, so it is never added; otherwise the result is
        // true when any existing summary has an equal activity id. summaries must be non-null,
        // which addSummary ensures.
        if (item != null) {
            // same data means an existing summary with the same activity id
            stat = false;
            Iterator<Summary> iterator = summaries.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getActivity().getActivityId().equals(item.getActivity().getActivityId())) {
                    stat = true;
                    break;
                }
            }
        }

        return stat;
    }

    @Override
    public List<Summary> removeSameDatas(List<Summary> itemList) {
        List<Summary> temp = null;

        if (itemList != null && !itemList.isEmpty()) {
            // temp is the caller's own list, so every removal below changes it.
            temp = itemList;

            if (summaries != null && !summaries.isEmpty() && summaries.size() > 0) {
                // For each existing summary, only the first incoming item with the same activity
                // id is removed because of the break; a second incoming duplicate stays in the
                // list.
                for (int i = 0; i < summaries.size(); i++) {
                    for (int j = 0; j < temp.size(); j++) {
                        if (summaries.get(i).getActivity().getActivityId().equals(temp.get(j).getActivity().getActivityId())) {
                            temp.remove(j);
                            break;
                        }
                    }
                }
            }
        }

        return temp;
    }
}
