/*
 * Feeds a RecyclerView with one toggle button per interest. It keeps no selection of its own: when
 * a cell is bound it asks the callback whether that interest is selected, and each tap reports an
 * add or a remove back to it. A selected cell uses the interest's own font and base colors, and an
 * unselected one is black on white. Callers fill the list with clear and the add methods and must
 * then notify the adapter themselves.
 */
package id.co.bralerio.android.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Interest;
import id.co.bralerio.android.view.GAInterestButton;

import java.util.ArrayList;
import java.util.List;

public class InterestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until the first add or clear; getItemCount treats null as zero items.
     */
    private List<Interest> interests;
    private Activity activity;
    private Context context;
    private InterestCallback callback;

    public InterestAdapter(Activity activity, Context context, InterestCallback callback) {
        this.activity = activity;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Creates the list on first use, then appends one item.
     */
    public void addInterest(Interest interest) {
        if (interests == null) {
            interests = new ArrayList<>();
        }
        interests.add(interest);
    }

    /**
     * Appends every item of the given list, creating the backing list first if needed.
     */
    public void addInterest(List<Interest> interests) {
        if (this.interests == null) {
            this.interests = new ArrayList<>();
        }
        this.interests.addAll(interests);
    }

    /**
     * Replaces the list with a new empty one; callers must call notifyDataSetChanged for the view
     * to update.
     */
    public void clear() {
        interests = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_interest, parent, false);
        return new InterestViewHolder(v, activity, context, callback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only holders of this adapter's type are bound; any other holder is left unchanged.
        if (holder instanceof InterestViewHolder) {
            InterestViewHolder vh = (InterestViewHolder) holder;
            vh.setModel(interests.get(position));
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (interests != null && !interests.isEmpty()) {
            count += interests.size();
        }
        return count;
    }

    /**
     * Appends every item of the given list, doing the same steps as addInterest(List).
     */
    public void addInterests(List<Interest> interests) {
        if (this.interests == null) {
            this.interests = new ArrayList<>();
        }
        this.interests.addAll(interests);
    }

    class InterestViewHolder extends RecyclerView.ViewHolder {
        GAInterestButton interestBtn;
        View itemView;
        Activity activity;
        Context context;
        Interest interest;
        InterestCallback callback;

        public InterestViewHolder(View itemView, Activity activity, Context context, InterestCallback callback) {
            super(itemView);
            interestBtn = (GAInterestButton) itemView.findViewById(R.id.interest_btn);
            this.activity = activity;
            this.context = context;
            this.itemView = itemView;
            this.callback = callback;
        }

        /**
         * Holders are recycled, so every bind first resets the button to the unchecked
         * black-on-white style; otherwise colors from a previous interest would carry over.
         */
        public void setModel(Interest model) {
            interest = model;
            interestBtn.setText(interest.getName());
            interestBtn.setChecked(false);
            interestBtn.setBorderColor(Color.BLACK);
            interestBtn.setBackgroundColor(Color.WHITE);
            interestBtn.setTextColor(Color.BLACK);
            interestBtn.setTextSize(13);
            // Marks the cell checked when its id is in the activity's selection, which starts from
            // the stored interests and follows the taps, so a cell bound again shows it as left.
            if (callback.isInterestSelected(interest.getId())) {
                interestBtn.setChecked(true);
                // The colors arrive as strings; Color.parseColor throws IllegalArgumentException
                // on a string it cannot parse.
                interestBtn.setTextColor(Color.parseColor(interest.getFontColor()));
                interestBtn.setBackgroundColor(Color.parseColor(interest.getBaseColor()));
            }
            // A new listener is set on each bind, replacing the old one, so a tap always acts on
            // the interest currently bound to this cell.
            interestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button's own checked state decides the direction of the toggle, and the
                    // callback is then told which id to add or remove.
                    if (interestBtn.isChecked()) {
                        interestBtn.setChecked(false);
                        interestBtn.setBorderColor(Color.BLACK);
                        interestBtn.setBackgroundColor(Color.WHITE);
                        interestBtn.setTextColor(Color.BLACK);
                        callback.onRemoveInterest(interest.getId());
                    } else {
                        interestBtn.setChecked(true);
                        interestBtn.setTextColor(Color.parseColor(interest.getFontColor()));
                        interestBtn.setBackgroundColor(Color.parseColor(interest.getBaseColor()));
                        callback.onAddInterest(interest.getId());
                    }
                }
            });
        }
    }

    /**
     * Implemented by the owner of the selection: add and remove change it, and isInterestSelected
     * is read at bind time.
     */
    public interface InterestCallback {
        void onAddInterest(String value);
        void onRemoveInterest(String value);
        boolean isInterestSelected(String value);
    }
}
