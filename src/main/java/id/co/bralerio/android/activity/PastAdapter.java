/*
 * Shows past summaries in an Android list as day headers, each followed by that day's rows, plus
 * one trailing row for a loading or not-found view. Callers feed pages through addSummaries. It
 * drops entries whose activity id is already held, merges the rest at the top or bottom, then
 * rebuilds the header list and the header-to-group map from scratch. getCount, getItemViewType and
 * getView all walk the same flattened layout (a header, then its members, for each date), so
 * dates, summaryListHashMap and summaries must stay in step. Taps on a row's comment, edit or
 * delete buttons are passed to the owning PastFragment.
 */
package id.co.bralerio.android.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import id.co.bralerio.android.GAPagingBridge;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Participant;
import id.co.bralerio.android.data.Schedule;
import id.co.bralerio.android.data.Summary;
import id.co.bralerio.android.data.TicketSummary;
import id.co.bralerio.android.helper.GAHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the paging bridge over Summary, so paged results arrive through addSummaries and pass
 * through the duplicate checks at the end of the class.
 */
public class PastAdapter extends BaseAdapter implements GAPagingBridge<Summary> {

    /**
     * Row kinds: empty-list message, date header, activity row, and the trailing loading row.
     */
    private static final int VIEW_TYPE_NOT_FOUND = 0;
    private static final int VIEW_TYPE_SCHEDULE = 1;
    private static final int VIEW_TYPE_ACTIVITY = 2;
    private static final int VIEW_TYPE_LOADING = 3;

    /**
     * The ids run 0 to 3 with no gaps because the list widget requires each type id to be below
     * getViewTypeCount, which is this array's length.
     */
    private static final int[] VIEW_TYPES = {VIEW_TYPE_NOT_FOUND, VIEW_TYPE_SCHEDULE, VIEW_TYPE_ACTIVITY, VIEW_TYPE_LOADING};

    /**
     * Used to inflate row layouts and to read string resources.
     */
    private Context context;
    /**
     * Receives the comment, edit and delete actions from activity rows.
     */
    private PastFragment fragment;

    /**
     * Maps each header string in dates to the summaries shown under it; replaced on every
     * addSummaries call.
     */
    private HashMap<String, List<Summary>> summaryListHashMap;
    /**
     * Every summary held, sorted newest day first after each rebuild; null until the first add.
     */
    private List<Summary> summaries;
    /**
     * Header strings in display order; the position walks in getItemViewType, getIndex and
     * getLevelOneIndex follow this order.
     */
    private List<String> dates;

    /**
     * Visibility applied to the trailing loading row; it starts hidden.
     */
    private int visibility = View.GONE;

    public PastAdapter(Context context, PastFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Only stored here; the change shows once getView binds the loading row again.
     */
    public void changeVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Creates the list before isDataSame runs, because isDataSame iterates it without a null
     * check. Unlike addSummaries, this path does not rebuild headers or groups.
     */
    public void addSummary(Summary summary, boolean isLatest) {
        if (summaries == null) {
            summaries = new ArrayList<>();
        }

        if (!isDataSame(summary)) {
            if (isLatest) {
                addItemIntoTop(summary);
            } else {
                addItemIntoBottom(summary);
            }
        }
    }

    public void addSummaries(List<Summary> summaries, boolean isLatest) {
        if (this.summaries == null) {
            this.summaries = new ArrayList<>();
        }

        // removeSameDatas filters by activity id and returns the caller's own list with items
        // removed from it; it returns null when the input is null or empty.
        List<Summary> temp = removeSameDatas(summaries);
        if (temp != null && !temp.isEmpty()) {
            if (isLatest) {
                // With nothing held yet, the filtered page is taken as is; otherwise
                // addListIntoTop puts it in front.
                if (!this.summaries.isEmpty()) {
                    addListIntoTop(temp);
                } else {
                    this.summaries.addAll(temp);
                }
            } else {
                addListIntoBottom(temp);
            }
        }

        // Check flags must be cleared before regrouping, because onCreateHashMap skips any summary
        // already marked; without the reset, a second call would build no headers at all.
        dates = new ArrayList<>();
        resetCheckSummary();
        onCreateHashMap(this.summaries);
    }

    /**
     * Only the summary list is replaced; headers and groups are rebuilt by the next addSummaries
     * call.
     */
    public void clear() {
        summaries = new ArrayList<>();
    }

    /**
     * Sorts the given list in place, then fills dates and summaryListHashMap; it expects every
     * summary's check flag to be false and marks each one as it is grouped.
     */
    public void onCreateHashMap(List<Summary> summaries) {
        summaryListHashMap = new HashMap();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.US);

        // Orders by day (year and day of year) of the first schedule's start, or of the purchase
        // date when there is no schedule
        Collections.sort(summaries, new Comparator<Summary>() {
            @Override
            public int compare(Summary summary, Summary other) {
                if (summary.getSchedules() == null || summary.getSchedules().isEmpty()) {
                    if (other.getSchedules() == null || other.getSchedules().isEmpty()) {
                        Calendar a = Calendar.getInstance();
                        a.setTime(summary.getOrder().getPurchasedDate());
                        Calendar b = Calendar.getInstance();
                        b.setTime(other.getOrder().getPurchasedDate());

                        // The key is year times 1000 plus day of year, which never exceeds 366, so
                        // the year dominates: day 300 of one year gives (Y-1)*1000+300, below
                        // Y*1000+45 for day 45 of the next.
                        Integer day1 = a.get(Calendar.YEAR) * 1000 + a.get(Calendar.DAY_OF_YEAR);
                        Integer day2 = b.get(Calendar.YEAR) * 1000 + b.get(Calendar.DAY_OF_YEAR);

                        return day1.compareTo(day2);
                    } else {
                        Calendar a = Calendar.getInstance();
                        a.setTime(summary.getOrder().getPurchasedDate());
                        Calendar b = Calendar.getInstance();
                        b.setTime(other.getSchedules().get(0).getStartDate());

                        Integer day1 = a.get(Calendar.YEAR) * 1000 + a.get(Calendar.DAY_OF_YEAR);
                        Integer day2 = b.get(Calendar.YEAR) * 1000 + b.get(Calendar.DAY_OF_YEAR);

                        return day1.compareTo(day2);
                    }
                } else {
                    if (other.getSchedules() == null || other.getSchedules().isEmpty()) {
                        Calendar a = Calendar.getInstance();
                        a.setTime(summary.getSchedules().get(0).getStartDate());
                        Calendar b = Calendar.getInstance();
                        b.setTime(other.getOrder().getPurchasedDate());

                        Integer day1 = a.get(Calendar.YEAR) * 1000 + a.get(Calendar.DAY_OF_YEAR);
                        Integer day2 = b.get(Calendar.YEAR) * 1000 + b.get(Calendar.DAY_OF_YEAR);

                        return day1.compareTo(day2);
                    } else {
                        Calendar a = Calendar.getInstance();
                        a.setTime(summary.getSchedules().get(0).getStartDate());
                        Calendar b = Calendar.getInstance();
                        b.setTime(other.getSchedules().get(0).getStartDate());

                        Integer day1 = a.get(Calendar.YEAR) * 1000 + a.get(Calendar.DAY_OF_YEAR);
                        Integer day2 = b.get(Calendar.YEAR) * 1000 + b.get(Calendar.DAY_OF_YEAR);

                        return day1.compareTo(day2);
                    }
                }
            }
        });
        // Reversing turns the ascending sort into newest day first; it also flips the order of
        // summaries that share a day key, since the sort keeps ties in list order.
        Collections.reverse(summaries);

        // Groups summaries falling on the same day under one date header
        dates = new ArrayList<>();
        // Each unchecked summary opens a group and claims every other unchecked summary of the
        // same kind on the same year and day of year, so times within a day are ignored.
        for (int i = 0; i < summaries.size(); i++) {
            if (!summaries.get(i).isCheck()) {
                // Summaries without schedules group only with each other, by purchase day.
                if (summaries.get(i).getSchedules() == null || summaries.get(i).getSchedules().isEmpty()) {
                    Calendar groupDate = Calendar.getInstance();
                    groupDate.setTime(summaries.get(i).getOrder().getPurchasedDate());
                    List<Summary> group = new ArrayList<Summary>();
                    group.add(summaries.get(i));
                    summaries.get(i).setCheck(true);
                    for (int j = 0; j < summaries.size(); j++) {
                        if (i != j) {
                            if (!summaries.get(j).isCheck()) {
                                if (summaries.get(j).getSchedules() == null || summaries.get(j).getSchedules().isEmpty()) {
                                    Calendar otherDate = Calendar.getInstance();
                                    otherDate.setTime(summaries.get(j).getOrder().getPurchasedDate());

                                    int groupDay = groupDate.get(Calendar.DAY_OF_YEAR);
                                    int otherDay = otherDate.get(Calendar.DAY_OF_YEAR);
                                    if (groupDay == otherDay && groupDate.get(Calendar.YEAR) == otherDate.get(Calendar.YEAR)) {
                                        summaries.get(j).setCheck(true);
                                        group.add(summaries.get(j));
                                    }
                                }
                            }
                        }
                    }

                    // The header pairs the purchase date with the expiry date of the first ticket
                    // summary, so every such summary needs at least one ticket summary.
                    String firstDate = dateFormat.format(summaries.get(i).getOrder().getPurchasedDate());
                    String lastDate = dateFormat.format(summaries.get(i).getTicketSummaries().get(0).getExpiredDate());
                    String date = firstDate + " - " + lastDate;
                    summaryListHashMap.put(date, group);
                    dates.add(date);
                } else {
                    // Scheduled summaries group by the first schedule's end day, whereas the sort
                    // above used its start day.
                    Calendar groupDate = Calendar.getInstance();
                    groupDate.setTime(summaries.get(i).getSchedules().get(0).getEndDate());
                    List<Summary> group = new ArrayList<Summary>();
                    group.add(summaries.get(i));
                    summaries.get(i).setCheck(true);
                    for (int j = 0; j < summaries.size(); j++) {
                        if (i != j) {
                            if (!summaries.get(j).isCheck()) {
                                if (summaries.get(j).getSchedules() != null && !summaries.get(j).getSchedules().isEmpty()) {
                                    Calendar otherDate = Calendar.getInstance();
                                    otherDate.setTime(summaries.get(j).getSchedules().get(0).getEndDate());

                                    int groupDay = groupDate.get(Calendar.DAY_OF_YEAR);
                                    int otherDay = otherDate.get(Calendar.DAY_OF_YEAR);
                                    if (groupDay == otherDay && groupDate.get(Calendar.YEAR) == otherDate.get(Calendar.YEAR)) {
                                        summaries.get(j).setCheck(true);
                                        group.add(summaries.get(j));
                                    }
                                }
                            }
                        }
                    }

                    String date = null;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(summaries.get(i).getSchedules().get(0).getStartDate());
                    // Only day of year is compared here, so a schedule starting and ending on the
                    // same day gets a single date; otherwise it gets a range. Each date reads as
                    // weekday, two-digit day, full month name and year in US English.
                    int calStarDate = calendar.get(Calendar.DAY_OF_YEAR);
                    calendar.setTime(summaries.get(i).getSchedules().get(0).getEndDate());
                    int calEndDate = calendar.get(Calendar.DAY_OF_YEAR);
                    if (calStarDate == calEndDate) {
                        date = dateFormat.format(summaries.get(i).getSchedules().get(0).getStartDate());
                    } else {
                        date = dateFormat.format(summaries.get(i).getSchedules().get(0).getStartDate()) + " - "
                                + dateFormat.format(summaries.get(i).getSchedules().get(0).getEndDate());
                    }

                    summaryListHashMap.put(date, group);
                    dates.add(date);
                }
            }
        }

    }

    /**
     * Clears the grouping marks on every held summary so onCreateHashMap can regroup all of them.
     */
    private void resetCheckSummary() {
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
        // One row per summary and per header, plus the trailing row: two dates holding 3 and 1
        // summaries give 4 + 2 + 1 = 7.
        int count = 0;
        if (summaries != null && !summaries.isEmpty()) {
            count += summaries.size();
        }
        if (dates != null && !dates.isEmpty()) {
            count += dates.size();
        }
        // Trailing row for the loading or not-found view
        count++;
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Rows are resolved by position through dates and the map, not through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty-list message takes position 0 only when no summaries are held.
        if ((summaries == null || summaries.isEmpty()) && position == 0) {
            return VIEW_TYPE_NOT_FOUND;
        } else if (dates != null && !dates.isEmpty() &&
                position < dates.size() + summaries.size()) {
            // Walks header then members per date: with dates [A, B] holding 2 and 1 summaries,
            // position 0 is header A, 1 and 2 are activities, 3 is header B, 4 is an activity, and
            // 5 falls through to the loading row.
            int index = 0;
            for (int i = 0; i < dates.size(); i++) {
                if (position == index) {
                    return VIEW_TYPE_SCHEDULE;
                }

                index++;
                List<Summary> group = summaryListHashMap.get(dates.get(i));

                for (int j = 0; j < group.size(); j++) {
                    if (index == position) {
                        return VIEW_TYPE_ACTIVITY;
                    }

                    index++;
                }
            }
        } else {
            return VIEW_TYPE_LOADING;
        }
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // All three lookups run for every row; for a header row getIndex returns the date index,
        // which only activity rows use as a member index.
        int viewType = getItemViewType(position);
        int index = getIndex(position);
        int levelOneIndex = getLevelOneIndex(position);
        return viewType == VIEW_TYPE_NOT_FOUND ? onCreateNotFoundEvent(view) :
                viewType == VIEW_TYPE_SCHEDULE ? onCreateSchedule(view, levelOneIndex) :
                        viewType == VIEW_TYPE_ACTIVITY ? onCreateActivity(view, levelOneIndex, index) :
                                onCreateLoadingView(view);
    }

    /**
     * Same walk as getItemViewType, but it returns the date index for a header or any of its
     * members; positions past the last group give 0.
     */
    private int getLevelOneIndex(int position) {
        int index = 0;
        if (dates != null && !dates.isEmpty()) {
            for (int i = 0; i < dates.size(); i++) {
                if (index == position) {
                    return i;
                }

                index++;
                List<Summary> group = summaryListHashMap.get(dates.get(i));

                for (int j = 0; j < group.size(); j++) {
                    if (index == position) {
                        return i;
                    }

                    index++;
                }
            }
        }
        return 0;
    }

    /**
     * Same walk, but it returns the member's index within its group; for a header it returns the
     * date index, and 0 past the end.
     */
    private int getIndex(int position) {
        int index = 0;
        if (dates != null && !dates.isEmpty()) {
            for (int i = 0; i < dates.size(); i++) {
                if (index == position) {
                    return i;
                }
                index++;
                List<Summary> group = summaryListHashMap.get(dates.get(i));

                for (int j = 0; j < group.size(); j++) {
                    if (index == position) {
                        return j;
                    }
                    index++;
                }
            }
        }
        return 0;
    }


    /**
     * A recycled view here is always a header view, since the list reuses views per type from
     * getItemViewType.
     */
    private View onCreateSchedule(View view, int index) {
        if (view == null) {
            view = View.inflate(context, R.layout.view_activity_past_header, null);
        }

        TextView scheduleTextView = (TextView) view.findViewById(R.id.schedule_textView);
        scheduleTextView.setText(dates.get(index));

        return view;
    }

    /**
     * Recycled rows keep old state, so each visibility, text and rating below is set on both
     * branches, and the listeners are replaced on every bind.
     */
    public View onCreateActivity(View view, final int levelOneIndex, final int index) {
        if (view == null) {
            view = View.inflate(context, R.layout.view_activity_past_content, null);
        }

        TextView activityTextView = (TextView) view.findViewById(R.id.activity_textView);
        TextView reviewTextView = (TextView) view.findViewById(R.id.review_textView);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        View comment = view.findViewById(R.id.comment_btn);
        View editCommentButton = view.findViewById(R.id.edit_comment_btn);
        View deleteCommentButton = view.findViewById(R.id.delete_comment_btn);
        View bottomLine = view.findViewById(R.id.bottom_line);

        List<Summary> group = summaryListHashMap.get(dates.get(levelOneIndex));

        if (group.get(index).getSchedules() == null || group.get(index).getSchedules().isEmpty()) {
            activityTextView.setText(group.get(index).getActivity().getName());
        } else {

            // "HH" yields the hour 00 to 23, parsed to an int before GAHelper formats it.
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
            String start = hourFormat.format(group.get(index).getSchedules().get(0).getStartDate());
            String end = hourFormat.format(group.get(index).getSchedules().get(0).getEndDate());

            activityTextView.setText(group.get(index).getActivity().getName() + " / " + GAHelper.changeHourSetting(Integer.parseInt(start)) + " - " + GAHelper.changeHourSetting(Integer.parseInt(end)));
        }

        // True when any participant on any ticket summary has redeemed. The break leaves only the
        // inner loop, which does not change the result.
        boolean isRedemed = false;
        Summary summary = group.get(index);
        if (summary.getTicketSummaries() != null && !summary.getTicketSummaries().isEmpty()) {
            for (TicketSummary ticketSummary : summary.getTicketSummaries()) {
                if (ticketSummary.getParticipants() != null && !ticketSummary.getParticipants().isEmpty()) {
                    for (int i = 0; i < ticketSummary.getParticipants().size(); i++) {
                        Participant participant = ticketSummary.getParticipants().get(i);
                        if (participant.isRedeemed()) {
                            isRedemed = true;
                            break;
                        }
                    }
                }
            }
        }

        if (!isRedemed) {
            comment.setVisibility(View.GONE);
        } else {
            comment.setVisibility(View.VISIBLE);
        }

        // With a rating of its own the comment button gives way to edit and delete; without one
        // it keeps what the redemption check set.
        if (group.get(index).getEvent().getMyRating() != null) {
            reviewTextView.setVisibility(View.VISIBLE);
            reviewTextView.setText(group.get(index).getEvent().getMyRating().getText());
            ratingBar.setRating(group.get(index).getEvent().getMyRating().getRating());
            comment.setVisibility(View.GONE);
            editCommentButton.setVisibility(View.VISIBLE);
            deleteCommentButton.setVisibility(View.VISIBLE);
        } else {
            reviewTextView.setVisibility(View.GONE);
            comment.setVisibility(isRedemed ? View.VISIBLE : View.GONE);
            editCommentButton.setVisibility(View.GONE);
            deleteCommentButton.setVisibility(View.GONE);
            ratingBar.setRating(0);
        }

        // The last member of a group has no divider line below it.
        if (index + 1 == group.size()) {
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }

        // The listeners capture the two indexes and look the summary up again when tapped, so they
        // act on whatever the map holds at that moment.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.onComment(summaryListHashMap.get(dates.get(levelOneIndex)).get(index).getEvent().toString());
            }
        });

        editCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.onEditComment(summaryListHashMap.get(dates.get(levelOneIndex)).get(index).getEvent().getMyRating().toString());
            }
        });

        deleteCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.onDeleteReview(summaryListHashMap.get(dates.get(levelOneIndex)).get(index).getEvent().getMyRating().getId().toString());
            }
        });

        return view;
    }

    /**
     * Shown as the only row when nothing is held.
     */
    private View onCreateNotFoundEvent(View view) {
        if (view == null) {
            view = View.inflate(context, R.layout.view_data_not_found, null);
        }

        TextView notFoundTextView = (TextView) view.findViewById(R.id.not_found_textView);
        notFoundTextView.setText(context.getResources().getString(R.string.activity_not_found));

        return view;
    }

    /**
     * The row stays in getCount even when hidden; its visibility comes from changeVisibility.
     */
    private View onCreateLoadingView(View view) {
        if (view == null) {
            view = View.inflate(context, R.layout.view_loading, null);
        }

        view.setVisibility(visibility);

        return view;
    }

    @Override
    public void addItemIntoTop(Summary item) {

    }

    @Override
    public void addItemIntoBottom(Summary item) {

    }

    @Override
    public void addListIntoTop(List<Summary> summaries) {
        // Reverse, append, reverse puts the new items in front in reversed order: held [a, b] and
        // new [x, y] give [b, a, x, y], then [y, x, a, b]. onCreateHashMap re-sorts afterwards, so
        // this order only decides ties within a day.
        Collections.reverse(this.summaries);
        this.summaries.addAll(summaries);
        Collections.reverse(this.summaries);
    }

    @Override
    public void addListIntoBottom(List<Summary> summaries) {
        this.summaries.addAll(summaries);
    }

    @Override
    public List<Summary> removeSameDatas(List<Summary> latest) {
        List<Summary> temp = null;
        if (latest != null && !latest.isEmpty()) {
            temp = latest;

            // For each held summary, only the first incoming item with the same activity id is
            // removed: held ids [1, 2] and incoming [2, 3, 2] leave [3, 2].
            if (summaries != null && !summaries.isEmpty() && summaries.size() > 0) {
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

    @Override
    public boolean isDataSame(Summary item) {
        // Compares activity ids against every held summary; it needs summaries to be non-null,
        // which addSummary ensures.
        if (item != null) {
            for (Summary summary : summaries) {
                if (summary.getActivity().getActivityId().equals(item.getActivity().getActivityId())) {
                    return true;
                }
            }
            return false;
        }
        // A null item is treated as already present so it is never added
        return true;
    }
}
