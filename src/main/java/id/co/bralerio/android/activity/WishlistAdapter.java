/*
 * Backs a ListView of Event rows, always followed by one trailing loading row. That row's
 * visibility is set through changeVisibility and applied each time the row is drawn. With no
 * events, position 0 is a not-found row and position 1 the loading row. Incoming lists pass
 * through removeSameDatas, which drops items whose id is already present, and are then put on top
 * or appended. Three view types let ListView recycle each kind of row only into rows of the same
 * kind.
 */
package id.co.bralerio.android.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.bralerio.android.GAPagingBridge;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.view.GAEventPlaceItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WishlistAdapter extends BaseAdapter implements GAPagingBridge<Event> {

    private Context context;
    private List<Event> events;
    /**
     * Starts as GONE, so the footer stays hidden until changeVisibility(View.VISIBLE) is followed
     * by a redraw.
     */
    private int visibility = View.GONE;

    private static final int VIEW_TYPE_NOT_FOUND = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    /**
     * getViewTypeCount returns this array's length, 3, and ListView requires getItemViewType to
     * return values below it.
     */
    private static final int[] VIEW_TYPES = { VIEW_TYPE_NOT_FOUND, VIEW_TYPE_CONTENT, VIEW_TYPE_LOADING };

    public WishlistAdapter(Context context) {
        this.context = context;
    }

    public void changeVisibility(int visibility)
    {
        this.visibility = visibility;
    }

    public void addEvent(Event event, boolean isLatest)
    {
        if (events == null)
        {
            events = new ArrayList<>();
        }

        if (!isDataSame(event))
        {
            if (isLatest)
            {
                addItemIntoTop(event);
            }
            else
            {
                addItemIntoBottom(event);
            }
        }
    }

    /**
     * Deduplicates against the current list first, so a null or empty input, or one whose every id
     * is already present, changes nothing. With isLatest true the items go on top, except into an
     * empty list, where addAll keeps their order.
     */
    public void addEvents(List<Event> events, boolean isLatest)
    {
        if (this.events == null)
        {
            this.events = new ArrayList<>();
        }

        // removeSameDatas edits the passed list itself, so the caller's list loses its duplicates
        // too.
        List<Event> temp = removeSameDatas(events);
        if (temp != null && !temp.isEmpty())
        {
            if (isLatest)
            {
                if (!this.events.isEmpty())
                {
                    addListIntoTop(temp);
                }
                else
                {
                    this.events.addAll(temp);
                }
            }
            else
            {
                addListIntoBottom(temp);
            }
        }
    }

    /**
     * Replaces the list with an empty one rather than null; getCount then reports 2 rows,
     * not-found plus loading.
     */
    public void clear()
    {
        events = new ArrayList<>();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    @Override
    public int getCount() {
        // Counts one extra row for the loading footer: 3 events give 4 rows, and none give 2, the
        // not-found row and the footer.
        int count  = 0;

        if (events == null || events.isEmpty())
        {
            count++;
        }
        else
        {
            count += events.size();
        }

        count++;

        return count;
    }

    @Override
    public Object getItem(int position) {
        if (getItemViewType(position) == VIEW_TYPE_CONTENT)
        {
            if (events == null || events.isEmpty())
            {
                return null;
            }
            else
            {
                // position is below events.size() here, because getItemViewType returns CONTENT
                // only for such positions.
                return events.get(position);
            }
        }
        else
        {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        if ((events == null || events.isEmpty()) && position == 0)
        {
            type = VIEW_TYPE_NOT_FOUND;
        }
        else
        {
            // Any position at or past the last event is the footer: with 3 events, position 3 is
            // LOADING.
            if (events == null || events.isEmpty() || position >= events.size())
            {
                type = VIEW_TYPE_LOADING;
            }
            else
            {
                type = VIEW_TYPE_CONTENT;
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Each builder reuses convertView as-is, relying on ListView handing back only views of
        // the same type for recycling.
        switch (getItemViewType(position))
        {
            case VIEW_TYPE_NOT_FOUND:
                view = onCreateNotFoundEvent(convertView);
                break;

            case VIEW_TYPE_CONTENT:
                view = onCreateEvents(convertView, events.get(position), position);
                break;

            case VIEW_TYPE_LOADING:
            default:
                view = onCreateLoadingView(convertView);
                break;
        }
        return view;
    }

    private View onCreateEvents(View view, Event event, int position) {
        GAEventPlaceItemView eventItemView;
        if (view == null) {
            eventItemView = new GAEventPlaceItemView(context);
        } else {
            // The cast holds because CONTENT rows only receive recycled CONTENT views.
            eventItemView = (GAEventPlaceItemView) view;
        }

        eventItemView.setEvent(event);
        eventItemView.setDistanceVisibility(View.GONE);

        // The first row draws no border; every later row does.
        if (position == 0) {
            eventItemView.setViewBorder(View.GONE);
        } else {
            eventItemView.setViewBorder(View.VISIBLE);

        }
        return eventItemView;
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

        convertView.setVisibility(visibility);

        return convertView;
    }

    @Override
    public void addItemIntoTop(Event item) {
    }

    @Override
    public void addItemIntoBottom(Event item) {
    }

    @Override
    public void addListIntoTop(List<Event> list) {
        // Puts the new items before the old ones by reversing, appending and reversing back, which
        // also reverses the new items: [A,B] plus [C,D] gives [D,C,A,B].
        Collections.reverse(events);

        events.addAll(list);

        Collections.reverse(events);
    }

    @Override
    public void addListIntoBottom(List<Event> list) {
        events.addAll(list);
    }

    @Override
    public boolean isDataSame(Event item) {
        // A null item counts as already present, so addEvent skips it.
        boolean isSame = true;
        if (item != null)
        {
            isSame = false;
            for (Event event : events)
            {
                if (event.getId().equals(item.getId()))
                {
                    isSame = true;
                    break;
                }
            }
        }

        return isSame;
    }

    @Override
    public List<Event> removeSameDatas(List<Event> latest) {
        List<Event> temp = null;

        if (latest != null && !latest.isEmpty())
        {
            temp = latest;

            if (events != null && !events.isEmpty() && events.size() > 0)
            {
                for (int i = 0; i < events.size(); i++)
                {
                    for (int j = 0; j < temp.size(); j++)
                    {
                        if (events.get(i).getId().equals(temp.get(j).getId()))
                        {
                            // For each existing event, only the first incoming item with the same
                            // id is removed before moving on. Repeats within the incoming list
                            // itself stay: an incoming [Y,Y] with no Y already present keeps both.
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
