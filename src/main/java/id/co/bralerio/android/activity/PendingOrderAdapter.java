/*
 * Lays out pending orders for a ListView as a flat run of day headers, each followed by that day's
 * order rows, and ends with one extra row that is either a not-found message or a loading
 * indicator. Incoming pages go through removeSameDatas and are merged into the summaries list.
 * resetCheckSummary and onCreateHasMap then rebuild the dates list and the per-day groups map.
 * getItemViewType, getLevelOneIndex and getIndex each walk those two structures in the same
 * header-then-rows order. The fragment owns paging: it toggles the loading row through
 * changeVisibility and receives ticket-button taps through onShowPendingOrder.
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
import java.util.List;
import java.util.Locale;

public class PendingOrderAdapter extends BaseAdapter implements GAPagingBridge<Summary> {

    private static final int VIEW_TYPE_NOT_FOUND = 0;
    private static final int VIEW_TYPE_SCHEDULE  = 1;
    private static final int VIEW_TYPE_ACTIVITY  = 2;
    private static final int VIEW_TYPE_LOADING   = 3;
    /**
     * getViewTypeCount returns this array's length, 4, and ListView expects every type from
     * getItemViewType to be below that count, so the constants must stay in 0 to 3.
     */
    private static final int[] VIEW_TYPES = new int[]{VIEW_TYPE_NOT_FOUND,VIEW_TYPE_SCHEDULE,VIEW_TYPE_ACTIVITY,VIEW_TYPE_LOADING};

    private Context context;
    private PendingOrderFragment fragment;
    /**
     * Keyed by the formatted purchase-day string, which is also the header text. Each value holds
     * that day's summaries in newest-first order. onCreateHasMap replaces the whole map on each
     * rebuild.
     */
    private HashMap<String,List<Summary>> summaryListHashMap;
    private List<Summary> summaries;
    /**
     * Day keys, newest day first. The position layout follows this list, not the map's iteration
     * order.
     */
    private List<String> dates;
    /**
     * Applied to the trailing loading row in onCreateLoadingView. It starts hidden until the
     * fragment shows it for a load-more.
     */
    private int visibility = View.GONE;

    public PendingOrderAdapter(Context context,PendingOrderFragment fragment){
        this.context  = context;
        this.fragment = fragment;
    }

    public void changeVisibility(int visibility){
        this.visibility = visibility;
    }

    /**
     * Skips null, and skips an item whose activity id is already held. Unlike addSummaries, it
     * does not regroup, so dates and summaryListHashMap are left as they were.
     */
    public void addSummary(Summary summary,boolean isLatest) {
        if(summaries == null)
            this.summaries = new ArrayList<>();
        if(!isDataSame(summary)) {
            if (isLatest)
                addItemIntoTop(summary);
            else
                addItemIntoBottom(summary);
        }
    }

    /**
     * Drops incoming summaries whose order id is already held, merges the rest and regroups
     * everything. resetCheckSummary must run before onCreateHasMap because the check flag marks
     * summaries already placed in a group. If the flag stayed set, those summaries would be
     * skipped and disappear from the list. Callers still call notifyDataSetChanged afterwards.
     */
    public void addSummaries(List<Summary> summaries,boolean isLatest){
        if(this.summaries == null)
            this.summaries = new ArrayList<>();
        // Filters the caller's list in place. The result is null for a null or empty input, hence
        // the null check below.
        List<Summary> temp = removeSameDatas(summaries);
        if(temp != null && !temp.isEmpty()){
            if(isLatest){
                if(!this.summaries.isEmpty()) {
                    addListIntoTop(temp);
                }else{
                    this.summaries.addAll(temp);
                }
            }else{
                addListIntoBottom(temp);
            }
        }
        resetCheckSummary();
        onCreateHasMap(this.summaries);
    }

    /**
     * After clear, getCount is 1 and position 0 shows the not-found row.
     */
    public void clear(){
        this.summaries = new ArrayList<>();
        this.summaryListHashMap = new HashMap<>();
        this.dates = new ArrayList<>();
    }

    /*
     * Sorts the summaries by purchase date (newest first) and groups them per purchase day
     */
    public void onCreateHasMap(List<Summary> summaries){
        // Built fresh so that keys from an earlier grouping cannot linger.
        summaryListHashMap = new HashMap<>();
        // Locale.US keeps weekday and month names in English whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.US);

        // Sorts the given list in place; with this.summaries, this reorders the adapter's own
        // list. Comparing s2 to s1 gives descending order.
        Collections.sort(summaries,new Comparator<Summary>() {
            @Override
            public int compare(Summary s1, Summary s2) {
                return s2.getOrder().getPurchasedDate().compareTo(s1.getOrder().getPurchasedDate());

            }
        });

        dates = new ArrayList<>();
        // The first unchecked summary of a day opens a group and pulls in every other unchecked
        // summary from the same day, marking each one so it is not grouped twice. The list is
        // already sorted, so groups and dates come out newest day first. Example: sorted purchase
        // days D1, D1, D2 give dates [D1, D2] with groups of 2 and 1. The nested scan is quadratic
        // in the number of summaries.
        for (int i = 0; i < summaries.size(); i++) {
            if (summaries.get(i).isCheck())
                continue;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(summaries.get(i).getOrder().getPurchasedDate());
            List<Summary> group = new ArrayList<>();
            group.add(summaries.get(i));
            summaries.get(i).setCheck(true);
            for (int j = 0; j < summaries.size(); j++) {
                if (i != j && !summaries.get(j).isCheck()) {
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(summaries.get(j).getOrder().getPurchasedDate());
                    int day1 = calendar.get(Calendar.DAY_OF_YEAR);
                    int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
                    // Both day-of-year and year must match, so the same calendar day in different
                    // years stays in separate groups.
                    if (day1 == day2 && calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
                        summaries.get(j).setCheck(true);
                        group.add(summaries.get(j));
                    }
                }
            }
            String date = dateFormat.format(summaries.get(i).getOrder().getPurchasedDate());
            summaryListHashMap.put(date,group);
            dates.add(date);
        }
    }

    /**
     * Clears the grouping marker on every summary so that the next onCreateHasMap regroups them
     * all. Requires summaries to be non-null.
     */
    private void resetCheckSummary(){
        for(int i=0;i<summaries.size();i++)
            summaries.get(i).setCheck(false);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    @Override
    public int getCount() {
        // Counts one row per summary, one header per day and one trailing row. Example: 3
        // summaries over 2 days give 6 positions, and position 5 is the trailing row.
        int count = 0;
        if(summaries != null && !summaries.isEmpty())
            count += summaries.size();
        if(dates != null && !dates.isEmpty())
            count+=dates.size();
        count++;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With no summaries, the single position 0 shows the not-found message instead of the
        // loader.
        if((summaries == null || summaries.isEmpty()) && position == 0)
            return VIEW_TYPE_NOT_FOUND;
        // Positions below the header count plus the row count are walked in the same order getView
        // lays them out: a header, then that day's rows. Any later position is the loading row.
        if((dates != null && !dates.isEmpty()) && position < dates.size() + summaries.size()) {
            int index = 0;
            for (int i = 0; i < summaries.size(); i++) {
                if (position == index)
                    return VIEW_TYPE_SCHEDULE;
                index++;
                List<Summary> group = summaryListHashMap.get(dates.get(i));
                for(int j=0;j<group.size();j++) {
                    if (index == position)
                        return VIEW_TYPE_ACTIVITY;
                    index++;
                }
            }
            return -1;
        }else{
            return VIEW_TYPE_LOADING;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both indexes come from separate walks over the same layout. For a header, levelOneIndex
        // picks the date. For a row, levelOneIndex gives the group and index gives the row within
        // it. Example: groups of 2 and 1 lay out as header 0, rows 1 and 2, header 3, row 4, so
        // position 4 yields levelOneIndex 1 and index 0.
        int viewType = getItemViewType(position);
        int index = getIndex(position);
        int levelOneIndex = getLevelOneIndex(position);
        if(viewType == VIEW_TYPE_NOT_FOUND)
            return onCreateNotFoundEvent(convertView);
        return viewType == VIEW_TYPE_SCHEDULE ? onCreateSchedule(convertView,levelOneIndex) : viewType == VIEW_TYPE_ACTIVITY ? onCreateActivity(convertView,levelOneIndex, index) : onCreateLoadingView(convertView);
    }

    /**
     * Returns the day group that a header or row position belongs to. Positions past the last
     * group fall back to 0.
     */
    private int getLevelOneIndex(int position){
        int index = 0;
        if (dates != null && !dates.isEmpty()) {
            for (int i = 0; i < dates.size(); i++) {
                if (index == position)
                    return i;
                index++;
                List<Summary> group = summaryListHashMap.get(dates.get(i));
                for (int j = 0; j < group.size(); j++) {
                    if (index == position)
                        return i;
                    index++;
                }
            }
        }
        return 0;
    }

    /**
     * Returns a row's offset inside its day group. For a header position it returns the group
     * index, which getView passes only to header views. Falls back to 0.
     */
    private int getIndex(int position) {
        int index = 0;
        if (dates != null && !dates.isEmpty()) {
            for (int i = 0; i < dates.size(); i++) {
                if (index == position)
                    return i;
                index++;
                List<Summary> group = summaryListHashMap.get(dates.get(i));
                for (int j = 0; j < group.size(); j++) {
                    if (index == position)
                        return j;
                    index++;
                }
            }
        }
        return 0;
    }


    private View onCreateSchedule(View convertView,int index){
        View view = convertView;
        // convertView is reused when ListView passes one. The view-type methods make sure it was
        // inflated from this same layout.
        if(view == null)
            view = View.inflate(context, R.layout.view_activity_pending_order_header,null);
        TextView scheduleTextview = (TextView) view.findViewById(R.id.schedule_textView);
        scheduleTextview.setText(dates.get(index));
        return view;
    }

    private View onCreateActivity(View convertView,int levelOneIndex,int index){
        View view = convertView;
        if(view == null)
            view = View.inflate(context, R.layout.view_activity_pending_order_content,null);
        TextView activityTextView = (TextView) view.findViewById(R.id.activity_textView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_textView);
        View showTicketButton   = view.findViewById(R.id.show_ticket_btn);
        View bottomLine = view.findViewById(R.id.bottom_line);
        // Held in a final local so the click listener below can read it when tapped.
        final List<Summary> group = summaryListHashMap.get(dates.get(levelOneIndex));
        // Without schedules, only the event name is shown. Otherwise the first schedule's start
        // and end hours are appended: each is formatted as a two-digit 24-hour value, parsed to an
        // int and passed through GAHelper.changeHourSetting.
        if(group.get(index).getSchedules() == null || group.get(index).getSchedules().isEmpty()) {
            activityTextView.setText(group.get(index).getEvent().getName());
        }else{
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
            String start = hourFormat.format(group.get(index).getSchedules().get(0).getStartDate());
            String end = hourFormat.format(group.get(index).getSchedules().get(0).getEndDate());
            activityTextView.setText(group.get(index).getEvent().getName() + " / " + GAHelper.changeHourSetting(Integer.parseInt(start)) + " - " + GAHelper.changeHourSetting(Integer.parseInt(end)));
        }
        descriptionTextView.setText(group.get(index).getEvent().getDescription());
        // Hides the bottom line on the last row of a day group and shows it on the others. The
        // explicit else matters because a recycled view may still carry the hidden state.
        if(index+1 == group.size()) {
            bottomLine.setVisibility(View.GONE);
        }else{
            bottomLine.setVisibility(View.VISIBLE);
        }
        final int finalIndex = index;
        // Hands the tapped summary back to the fragment, which opens the pending-order ticket
        // screen.
        showTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.onShowPendingOrder(group.get(finalIndex));
            }
        });
        return view;
    }

    private View onCreateNotFoundEvent(View convertView){
        View view = convertView;
        if(view == null)
            view = View.inflate(context, R.layout.view_data_not_found,null);
        TextView notFoundTextView = (TextView) view.findViewById(R.id.not_found_textView);
        notFoundTextView.setText(context.getResources().getString(R.string.activity_not_found));
        return view;
    }
    private View onCreateLoadingView(View convertView){
        View view = convertView;
        if(view == null)
            view = View.inflate(context, R.layout.view_loading,null);
        // The loading row is always the trailing position. A changeVisibility call shows up only
        // on the next getView after notifyDataSetChanged.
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
    public void addListIntoTop(List<Summary> itemList) {
        // Reverse, append, reverse puts itemList in front in reversed order. Example: [a,b] plus
        // [x,y] becomes [y,x,a,b]. onCreateHasMap re-sorts afterwards anyway.
        Collections.reverse(summaries);
        summaries.addAll(itemList);
        Collections.reverse(summaries);
    }

    @Override
    public void addListIntoBottom(List<Summary> itemList) {
        // Appends older pages. onCreateHasMap re-sorts afterwards, so the append position does not
        // decide display order.
        summaries.addAll(itemList);
    }

    @Override
    public List<Summary> removeSameDatas(List<Summary> latest) {
        // For each held summary, removes the first incoming entry with the same order id, at most
        // one per held summary. temp is the caller's own list, so the removals change it too.
        List<Summary> temp = null;
        if(latest != null && !latest.isEmpty()) {
            temp = latest;
            if (this.summaries != null && !summaries.isEmpty() && summaries.size() > 0) {
                for (int i = 0; i < summaries.size(); i++) {
                    for (int j = 0; j < temp.size(); j++) {
                        if (summaries.get(i).getOrder().getOrderId().equals(temp.get(j).getOrder().getOrderId())) {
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
        // Null counts as already present, so addSummary ignores it. Matching here uses activity
        // id, not the order id that removeSameDatas compares.
        if(item == null) return true;
        for(Summary summary : summaries){
            if(summary.getActivity().getActivityId().equals(item.getActivity().getActivityId()))
                return true;
        }
        return false;
    }
}
