/*
 * Adapter for the promotion list. It holds Promotion objects appended through addPromotion or
 * addPromotions, and each row shows the code, the discount, an expiry line and one line per term.
 * Rows come in two view types by coupon type: "value" shows the discount as a grouped IDR amount,
 * and any other type shows it as a percent. Both types inflate the same layout. getItem returns
 * the promotion's code string rather than the Promotion. The backing list is null until the first
 * add or clear, and the count and getItem treat that as empty.
 */
package id.co.bralerio.android.general;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Promotion;
import id.co.bralerio.android.data.Term;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PromotionAdapter extends BaseAdapter {

    /**
     * View-type ids must run from zero to getViewTypeCount minus one, as the list view requires.
     */
    private static final int VIEW_TYPE_VALUE = 0;
    private static final int VIEW_TYPE_PERCENT = 1;

    private Context context;
    private List<Promotion> promotions;

    /**
     * Its length, two, is what getViewTypeCount reports.
     */
    private static final int[] VIEW_TYPES = new int[] {
        VIEW_TYPE_VALUE, VIEW_TYPE_PERCENT
    };

    public PromotionAdapter(Context context) {
        this.context = context;
    }

    public void addPromotion(Promotion promotion) {

        // Created lazily, so an adapter that never received data reports a count of zero.
        if (this.promotions == null) {
            this.promotions = new ArrayList<Promotion>();
        }

        this.promotions.add(promotion);

    }

    public void addPromotions(List<Promotion> promotions) {

        if (this.promotions == null) {
            this.promotions = new ArrayList<Promotion>();
        }
        // Appends without removing earlier entries, and the argument must be non-null for addAll.
        this.promotions.addAll(promotions);

    }

    public void clear() {
        // Replaces the list with an empty one. This call does not refresh the list on screen.
        this.promotions = new ArrayList<Promotion>();
    }

    @Override
    public int getCount() {
        int count = 0;
        // Both a null list and an empty one give zero.
        if (this.promotions != null && !this.promotions.isEmpty()) {
            count += this.promotions.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {

        if (this.promotions != null && !this.promotions.isEmpty()) {
            // Returns the code string, which PromotionActivity copies. The position must be within
            // the list.
            return this.promotions.get(position).getCode();
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id zero.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Exact, case-sensitive match on "value", and the coupon type must be non-null. Any other
        // string, such as "percent" or "Value", counts as a percent coupon.
        String type = this.promotions.get(position).getCouponType();
        if(type.equals("value"))
            return VIEW_TYPE_VALUE;
        else
            return VIEW_TYPE_PERCENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view type decides which builder fills the row.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_VALUE) {
            return onCreatePromotionValue(convertView, position);
        }

        return onCreatePromotionPercent(convertView, position);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    /*---------------------------------------------------------------------------------------------/
    *  PRIVATE METHOD
    /--------------------------------------------------------------------------------------------*/

    private View onCreatePromotionValue(View view, int position) {

        // Both view types use the same layout, so a recycled row of either type can be refilled
        // here.
        if (view == null) {
            view = View.inflate(this.context, R.layout.view_promotion, null);
        }

        if (this.promotions != null) {
            TextView codeTextView = (TextView) view.findViewById(R.id.code_textView);
            TextView discountTextView = (TextView) view.findViewById(R.id.discount_textView);
            LinearLayout additionalContainer = (LinearLayout)view.findViewById(R.id.additional_container);
            // Fills the expiry line as "Valid until" plus the date, formatted as full weekday,
            // two-digit day, short month and four-digit year. Locale.US keeps the names in
            // English.
            GAGothamRoundedBoldTextView termsExpiredDate = (GAGothamRoundedBoldTextView) view.findViewById(R.id.terms_expired_date);

            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.US);

            // Cleared first because a recycled row still holds the term views of the row it showed
            // before.
            additionalContainer.removeAllViews();
            if(this.promotions.get(position).getTerms() != null && !this.promotions.get(position).getTerms().isEmpty()) {
                for(Term term : this.promotions.get(position).getTerms()) {
                    additionalContainer.addView(onCreateTermsEvent(term));
                }
            }

            termsExpiredDate.setText("Valid until "+sdf.format(this.promotions.get(position).getExpired()));

            // Format with US currency grouping, then drop the dollar sign and the decimals.
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
            // For example, a discount of 25000 formats as "$25,000.00". Dropping "$" gives
            // "25,000.00", the split on the dot gives "25,000" and "00", and the row shows "IDR
            // 25,000".
            String value[] = defaultFormat.format(this.promotions.get(position).getDiscount()).replace("$", "").split("[.]");

            codeTextView.setText(this.promotions.get(position).getCode());
            discountTextView.setText("IDR " + value[0]);

        }

        return view;

    }

    private View onCreatePromotionPercent(View view, int position) {

        if (view == null) {
            view = View.inflate(this.context, R.layout.view_promotion, null);
        }

        if (this.promotions != null) {
            TextView codeTextView = (TextView) view.findViewById(R.id.code_textView);
            TextView discountTextView = (TextView) view.findViewById(R.id.discount_textView);
            LinearLayout additionalContainer = (LinearLayout)view.findViewById(R.id.additional_container);
            GAGothamRoundedBoldTextView termsExpiredDate = (GAGothamRoundedBoldTextView) view.findViewById(R.id.terms_expired_date);

            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.US);

            additionalContainer.removeAllViews();
            if(this.promotions.get(position).getTerms() != null && !this.promotions.get(position).getTerms().isEmpty()) {
                for(Term term : this.promotions.get(position).getTerms()) {
                    additionalContainer.addView(onCreateTermsEvent(term));
                }
            }

            // Same date pattern and locale as the value row.
            termsExpiredDate.setText("Valid until "+sdf.format(this.promotions.get(position).getExpired()));

            codeTextView.setText(this.promotions.get(position).getCode());
            // The discount is printed as it comes with a percent sign, so 15 shows as "15%".
            discountTextView.setText(this.promotions.get(position).getDiscount() + "%");

        }

        return view;

    }

    private View onCreateTermsEvent(Term term) {

        // Each term inflates its own view with no recycling. A null term leaves the layout's
        // default text.
        View view = View.inflate(this.context, R.layout.view_terms, null);

        if (term != null) {

            TextView termsEvent = (TextView) view.findViewById(R.id.terms_event);
            termsEvent.setText(term.getMessage());

        }

        return view;

    }

}
