/*
 * Feeds a ListView with one event's page: an image slider header, a detail row with place,
 * schedule, price and stock, a description row with a wishlist toggle, a sort bar that also shows
 * the first review, further review rows and trailing loading rows. getView picks a row builder
 * through getItemViewType, and the builders read the shared event and reviews fields, so callers
 * replace those through the setters and the adapter redraws once notified. Review pages come in
 * through the GAPagingBridge methods, which drop entries whose id is already held before placing
 * the rest at the top or bottom. Sort choices go out through ReviewCallback and wishlist or
 * sign-in actions through the EventActivity. Profile pictures are circle-cropped once and kept in
 * an LRU cache keyed by picture URL.
 */
package id.co.bralerio.android.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v4.util.ObjectsCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aldadex.lib.util.ImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.sackcentury.shinebuttonlib.ShineButton;

import id.co.bralerio.android.GAPagingBridge;
import id.co.bralerio.android.R;
import id.co.bralerio.android.auth.AuthActivity;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.Rating;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;
import id.co.bralerio.android.view.GAGothamRoundedMediumItalicTextView;
import id.co.bralerio.android.view.GAGothamRoundedMediumTextView;
import id.co.bralerio.android.view.GARedStrikethroughTextview;
import id.co.bralerio.android.view.GASliderViewPager;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

/**
 * Rows are laid out as header, detail, description, then review rows, then loading rows. With 3
 * reviews getCount is 8: position 3 is the sort bar showing review 0, positions 4 and 5 show
 * reviews 1 and 2, and positions 6 and 7 are loading rows. With no reviews the count is 5 and
 * positions 3 and 4 are both loading rows.
 */
public class EventDetailAdapter extends BaseAdapter implements GAPagingBridge<Rating>{


    /**
     * View type ids run from 0 to 5 with no gaps, which ListView needs because every id returned
     * by getItemViewType must be below getViewTypeCount.
     */
    private static final int VIEW_TYPE_HEADER = 0;

    private static final int VIEW_TYPE_DETAIL = 1;

    private static final int VIEW_TYPE_DESCRIPTION = 2;

    private static final int VIEW_TYPE_BUTTONS = 3;

    private static final int VIEW_TYPE_REVIEW = 4;

    private static final int VIEW_TYPE_LOADING = 5;

    /**
     * Its length, 6, is what getViewTypeCount reports, so a new row type needs an entry here as
     * well as a branch in getItemViewType and getView.
     */
    private static final int VIEW_TYPES[] = new int[] {
            VIEW_TYPE_HEADER,
            VIEW_TYPE_DETAIL,
            VIEW_TYPE_DESCRIPTION,
            VIEW_TYPE_BUTTONS,
            VIEW_TYPE_REVIEW,
            VIEW_TYPE_LOADING
    };

    /**
     * Day, short month name and two-digit year, formatted with the device's default locale because
     * the SimpleDateFormat is built without one.
     */
    private static final String DATE_FORMAT = "dd MMM yy";

    private EventActivity activity;

    private Event event;

    private List<Rating> reviews;

    private HeaderImageAdapter adapter;

    private ReviewCallback callback;

    /**
     * US currency format, whose "$", "," and "." the detail row strips or swaps to build the shown
     * price text.
     */
    private NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);

    private DialogPlus dialogPlus;

    private LoginStorage storage;

    /**
     * Visibility given to every loading row on each bind; it starts hidden and changes only
     * through setVisibility.
     */
    private int visibility = View.GONE;

    /**
     * Maps a profile picture URL to its circle-cropped bitmap; the sort bar row and the review
     * rows share it, so a picture is cropped once per URL while it stays cached.
     */
    private LruCache<String, Bitmap> cache;

    /**
     * Takes the reviews list as given rather than copying it, so the paging and sort methods below
     * change the caller's list too.
     */
    public EventDetailAdapter(Event event, List<Rating> reviews, final EventActivity activity, ReviewCallback callback){
        this.activity = activity;
        this.event = event;
        this.reviews = reviews;
        this.callback = callback;
        this.storage = new LoginStorage(activity);
        final int cacheSize = 4096 * 1024;
        cache = new LruCache<>(cacheSize);
    }

    /**
     * Builds a new LoginStorage, so the wishlist listeners and the description row's login checks
     * read from the new instance from then on.
     */
    public void setNewStorage(){
        this.storage = new LoginStorage(activity);
    }

    public void setVisibility(int visibility){
        this.visibility = visibility;
    }

    public Event getEvent(){
        return event;
    }

    public void setEvent(Event event){
        this.event = event;
    }

    /**
     * Resets both fields without notifying, so rows already on screen keep their old content until
     * notifyDataSetChanged runs.
     */
    public void clear(){
        this.event = new Event(); this.reviews = new ArrayList<>();
    }

    public List<Rating> getReviews(){
        return reviews;
    }

    public void setReviews(List<Rating> reviews){
        this.reviews = reviews;
    }

    public void clearReviews(){
        this.reviews = new ArrayList<>();
    }

    /**
     * A null review counts as already present in isDataSame, so it is skipped, and so is one whose
     * id matches a held review; otherwise isLatest picks the single-item top or bottom method.
     * Nothing here notifies the view.
     */
    public void addReview(Rating review, boolean isLatest ){
        if(reviews == null) reviews = new ArrayList<>();
        if(!isDataSame(review)){
            if(isLatest) { addItemIntoTop(review);  } else { addItemIntoBottom(review); }
        }
    }

    /**
     * The incoming list goes through removeSameDatas, which shortens that list itself and returns
     * null for a null or empty input, in which case nothing is added. Into an empty list, latest
     * entries are appended as they come, skipping the reversing in addListIntoTop.
     */
    public void addReviews(List<Rating> reviews, boolean isLatest){
        if(this.reviews == null) this.reviews = new ArrayList<>();
        List<Rating> temp = removeSameDatas(reviews);
        if(temp != null && !temp.isEmpty()) {
            if (isLatest) {
                if (!this.reviews.isEmpty()) { addListIntoTop(temp); } else { this.reviews.addAll(temp); }
            }else {
                addListIntoBottom(temp);
            }
        }
    }

    /**
     * Swaps in the event without notifying; updateDetails does the same and also redraws.
     */
    public void changeEventDetail(Event event){
        if(this.event == null) { this.event = new Event(); }
        this.event = event;
    }

    /**
     * Five fixed rows (header, detail, description and two more) plus one per review, e.g. 5 + 3 =
     * 8 for three reviews.
     */
    @Override
    public int getCount() {
        int count = 5;
        if(reviews != null && !reviews.isEmpty()){
           count = count + reviews.size();
        }
        return count;
    }

    /**
     * Every position returns the whole event and getItemId is always 0; rows are told apart only
     * by view type.
     */
    @Override
    public Object getItem(int position) {
        return getEvent();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A position is a review row while position - 3 is still a valid index, i.e. from 4 up to
     * reviews.size() + 2. With 2 reviews, position 4 shows review 1 and positions 5 and 6 fall
     * through to loading.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return VIEW_TYPE_HEADER;
        }else if(position == 1){
            return VIEW_TYPE_DETAIL;
        }else if(position == 2){
            return VIEW_TYPE_DESCRIPTION;
        }else if(position == 3 && (reviews != null && !reviews.isEmpty())) {
            return VIEW_TYPE_BUTTONS;
        }else if(position >= 4 && (reviews != null && !reviews.isEmpty()) && (reviews.size() - 1 > position - 4)){
            return VIEW_TYPE_REVIEW;
        }
        return VIEW_TYPE_LOADING;
    }

    /**
     * Each builder reuses convertView when given one, which ListView only passes for a row of the
     * same view type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        return type == VIEW_TYPE_HEADER ? onCreateEventHeader(convertView, event) :
               type == VIEW_TYPE_DETAIL ? onCreateEventDetail(convertView) :
               type == VIEW_TYPE_DESCRIPTION ? onCreateEventDescription(convertView) :
               type == VIEW_TYPE_BUTTONS? onCreateEventButtons(convertView, position) :
               type == VIEW_TYPE_REVIEW ? onCreateEventReview(convertView, position) :
               onCreateLoading(convertView);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    private View onCreateEventHeader(View convertView, Event event){
        // Everything below runs when the row is first inflated, and again when the event holds
        // another image list than the one a recycled header was built for (its tag).
        if(convertView == null || !ObjectsCompat.equals(convertView.getTag(), event.getImages())) {
            if(convertView == null) convertView = View.inflate(activity, R.layout.view_event_header, null);
            convertView.setTag(event.getImages());
            // The adapter field always holds the pager adapter of the most recently rebuilt
            // header.
            adapter = new HeaderImageAdapter(activity.getSupportFragmentManager(), event.getImages());
            GASliderViewPager viewPager = (GASliderViewPager) convertView.findViewById(R.id.view_pager);

            // Keeping as many pages off screen as there are images keeps every header fragment
            // alive, so swiping back does not reload a picture.
            if(event != null && event.getImages() != null)  viewPager.setOffscreenPageLimit(event.getImages().size());

            CircleIndicator indicator = (CircleIndicator) convertView.findViewById(R.id.indicator);
            // An IllegalArgumentException from attaching the pager or the indicator is printed and
            // the header row is still returned.
            try {
                viewPager.setAdapter(adapter); indicator.setViewPager(viewPager);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * The detail row is rebound fully on every call, so each view's visibility is set in both
     * branches to undo what a recycled row last showed.
     */
    private View onCreateEventDetail(View convertView){
        if(convertView == null) convertView = View.inflate(activity, R.layout.view_event_detail, null);
        GAGothamRoundedBoldTextView placeTextView = (GAGothamRoundedBoldTextView) convertView.findViewById(R.id.place_textView);
        GAGothamRoundedMediumTextView scheduleTextView = (GAGothamRoundedMediumTextView) convertView.findViewById(R.id.schedule_textView);
        GAGothamRoundedMediumTextView locationTextView = (GAGothamRoundedMediumTextView) convertView.findViewById(R.id.location_textView);
        GAGothamRoundedBoldTextView startFromTextView = (GAGothamRoundedBoldTextView) convertView.findViewById(R.id.start_from_textView);
        GAGothamRoundedBoldTextView priceTextView = (GAGothamRoundedBoldTextView) convertView.findViewById(R.id.price_textView);
        GAGothamRoundedBoldTextView merchantTextView = (GAGothamRoundedBoldTextView) convertView.findViewById(R.id.merchant_textView);
        GARedStrikethroughTextview promoPriceTextView = (GARedStrikethroughTextview) convertView.findViewById(R.id.promo_price_textView);
        GAGothamRoundedMediumTextView stockTextView = (GAGothamRoundedMediumTextView) convertView.findViewById(R.id.stock_textView);
        RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
        placeTextView.setText(event.getName());
        merchantTextView.setVisibility(View.VISIBLE);
        if(event.getMerchant() == null || !event.getMerchant().isShowing()){
            merchantTextView.setVisibility(View.GONE);
        }else{
            merchantTextView.setText("by " + event.getMerchant().getMerchantName());
        }
        // Without a start date the schedule is open to close hour. With both dates it is the start
        // date, or both dates when they fall on different days of the year, over the start and end
        // hours. With only a start date it ends at the close hour.
        if(event.getStartDate() == null){
            scheduleTextView.setText(GAHelper.changeHourSetting(event.getOpenHour()) + " - " + GAHelper.changeHourSetting(event.getCloseHour()));
        }else{
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            String startDate = dateFormat.format(event.getStartDate());
            String endDate = null;

            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(event.getStartDate());
            int startDateHour = dateCalendar.get(Calendar.HOUR_OF_DAY);
            int startDayOfYear = dateCalendar.get(Calendar.DAY_OF_YEAR);

            int endDateHour = 0, endDayOfYear = 0;
            if(event.getEndDate() != null){
                endDate = dateFormat.format(event.getEndDate());
                dateCalendar.setTime(event.getEndDate());
                endDateHour = dateCalendar.get(Calendar.HOUR_OF_DAY);
                endDayOfYear = dateCalendar.get(Calendar.DAY_OF_YEAR);
            }

            if(!TextUtils.isEmpty(endDate)){
                // Only DAY_OF_YEAR is compared, not the year. A matching day shows one date with
                // an hour range, otherwise both dates are shown. endDayOfYear stays 0 without an
                // end date, but that case takes the else branch below.
                if(startDayOfYear == endDayOfYear){
                    scheduleTextView.setText(startDate + "\n" + GAHelper.changeHourSetting(startDateHour) + " - " + GAHelper.changeHourSetting(endDateHour));
                }else{
                    scheduleTextView.setText(startDate + " - " + endDate + "\n" + GAHelper.changeHourSetting(startDateHour) + " - " + GAHelper.changeHourSetting(endDateHour));
                }
            }else{
                scheduleTextView.setText(startDate + "\n" + GAHelper.changeHourSetting(startDateHour) + " - " + GAHelper.changeHourSetting(event.getCloseHour()));
            }

        }

        locationTextView.setText(event.getLocation().getCity().getName()+", "+event.getLocation().getProvince().getName());
        promoPriceTextView.setVisibility(View.GONE);
        // A start price of 0 shows "Free" and hides the "start from" label; any other price hides
        // the struck-through promo text unless the special price differs.
        if(event.getStartFromPrice() == 0){
            priceTextView.setText("Free");
            startFromTextView.setVisibility(View.GONE);
        }else{
            startFromTextView.setVisibility(View.VISIBLE);
            // Prices are shown without the "$" sign and decimals, with "." as thousands separator
            if(event.getStartFromPrice() != event.getStartFromSpecialPrice()){
                // For 150000 the format gives "$150,000.00", which becomes "150,000.00", then
                // "150,000" after cutting at the first ".", then "150.000". A differing regular
                // price goes to the struck-through view, and the special price is the main price.
                String formattedPrice = defaultFormat.format(event.getStartFromPrice()).replace("$", "");
                String realPrice = formattedPrice.split("[.]")[0].replace(",", ".");
                promoPriceTextView.setVisibility(View.VISIBLE);
                promoPriceTextView.setText(event.getCurrency() + " " + realPrice);
            }
            String formattedPrice = defaultFormat.format(event.getStartFromSpecialPrice()).replace("$", "");
            String realPrice = formattedPrice.split("[.]")[0].replace(",", ".");
            priceTextView.setText(event.getCurrency() + " " + realPrice);
        }
        stockTextView.setText(event.getStock());
        // The cast drops the fraction, so a rating of 4.7 shows 4 stars.
        ratingBar.setRating((int) event.getRating());
        // Only the exact text "in stock" is drawn blue; any other stock text is red.
        if(!event.getStock().equals("in stock")){
            stockTextView.setTextColor (Color.RED);
        }else {
            stockTextView.setTextColor(ContextCompat.getColor(activity, R.color.ga_blue));
        }
        return convertView;
    }

    private View onCreateEventDescription(View convertView){
        // The listeners are set only when the row is first inflated; they read the event field,
        // so they follow a replaced event. The description text and heart are bound every time.
        if(convertView == null){
            convertView = View.inflate(activity, R.layout.view_event_description, null);
            final ShineButton wishlistButton = (ShineButton) convertView.findViewById(R.id.wishlist_button);
            wishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's checked state at click time is copied into the event, then the
                    // activity gets the event with its new wishlist flag.
                    if(storage.isUserLogin()) {
                        if (wishlistButton.isChecked()) {
                            event.setMyWishlist(true); wishlistButton.setChecked(true); wishlistButton.enableFlashing(true);
                        } else {
                            event.setMyWishlist(false); wishlistButton.setChecked(false); wishlistButton.enableFlashing(false);
                        }
                        activity.onAddWishlist(event);
                    }else{
                         // When not logged in, the button is unchecked and the login screen is
                         // opened for a result with REQ_SIGN_IN.
                         wishlistButton.setChecked(false); wishlistButton.enableFlashing(false);
                        Intent intent = new Intent(activity, AuthActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivityForResult(intent, GAHelper.REQ_SIGN_IN);
                    }
                }
            });
            // The surrounding layout inverts the button's state itself, then plays the shine
            // animation only when the event is now on the wishlist.
            LinearLayout wishlistLinearLayout = (LinearLayout) convertView.findViewById(R.id.wishlist_linearLayout);
            wishlistLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(storage.isUserLogin()) {
                        if (!wishlistButton.isChecked()) {
                            event.setMyWishlist(true); wishlistButton.setChecked(true); wishlistButton.enableFlashing(true);
                        } else {
                            event.setMyWishlist(false); wishlistButton.setChecked(false); wishlistButton.enableFlashing(false);
                        }
                        if(wishlistButton != null){
                            wishlistButton.setChecked(event.isMyWishlist());
                        }
                        if(wishlistButton != null && event.isMyWishlist()){
                            wishlistButton.showAnim();
                        }
                        activity.onAddWishlist(event);
                    }else{
                        Intent intent = new Intent(activity, AuthActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivityForResult(intent, GAHelper.REQ_SIGN_IN);
                    }
                }
            });
        }
        // Flashing follows the login state on every bind, so a recycled row picks up a login or
        // logout.
        ShineButton wishlistButton = (ShineButton) convertView.findViewById(R.id.wishlist_button);
        if(wishlistButton != null) {
            if (storage.isUserLogin()) {
                wishlistButton.enableFlashing(true);
            } else {
                wishlistButton.enableFlashing(false);
            }
            wishlistButton.setEnabled(true);
        }
        GAGothamRoundedMediumTextView eventDescription = (GAGothamRoundedMediumTextView) convertView.findViewById(R.id.event_description);
        eventDescription.setText(event.getDescription());
        // The checked state is always taken from the event, which overrides whatever a recycled
        // row last showed.
        if(wishlistButton != null) {
            wishlistButton.setChecked(event.isMyWishlist());
        }
        return convertView;
    }

    /**
     * The sort bar row also shows the first review, and its listeners are set again on every bind.
     */
    private View onCreateEventButtons(View convertView, final int position){
        if(convertView == null)convertView = View.inflate(activity, R.layout.view_event_buttons, null);
        final TextView sortButton = (TextView) convertView.findViewById(R.id.sort_button);
        final LinearLayout sortExpanded = (LinearLayout) convertView.findViewById(R.id.sort_expanded);
        final TextView sortDefault = (TextView) convertView.findViewById(R.id.sort_by_default);
        final TextView sortByHighest = (TextView) convertView.findViewById(R.id.sort_by_highest);
        final TextView sortByLowest = (TextView) convertView.findViewById(R.id.sort_by_lowest);
        // Tapping sort swaps the collapsed button for the option list; each option swaps them
        // back.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortExpanded.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.GONE);
            }
        });

        // The default option only collapses the list and sends nothing to the callback.
        sortDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortExpanded.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
            }
        });

        // Both rating options hand a sort key and direction to the callback, which decides how the
        // reviews are reloaded or sorted.
        sortByHighest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSortChangeReview("higher_rating", "asc");
                sortExpanded.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
            }
        });

        sortByLowest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSortChangeReview("lower_rating", "desc");
                sortExpanded.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
            }
        });

        // The review block is hidden when there are no reviews, though the row is only built as a
        // sort bar when reviews exist.
        LinearLayout reviewLayout = (LinearLayout) convertView.findViewById(R.id.review_layout);
        if(reviews != null && !reviews.isEmpty()) {
            reviewLayout.setVisibility(View.VISIBLE);
            final ImageView profileImage = (ImageView) convertView.findViewById(R.id.profile_image);
            GAGothamRoundedMediumTextView nameTextView = (GAGothamRoundedMediumTextView) convertView.findViewById(R.id.name_textView);
            GAGothamRoundedMediumItalicTextView reviewTextView = (GAGothamRoundedMediumItalicTextView) convertView.findViewById(R.id.review_textView);
            RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            final ImageView logoImageView = (ImageView) convertView.findViewById(R.id.logo_imageView);
            // A green placeholder and the logo at 20% opacity show until a picture arrives; a
            // failed or cancelled load leaves them in place.
            profileImage.setImageResource(R.color.ga_green);
            // At position 3 this index is 0, so this row always shows the first review. The tag
            // lets a late image load check that the row still shows this picture.
            profileImage.setTag(reviews.get(position - 3).getCreatedBy().getPicture());
            logoImageView.setVisibility(View.VISIBLE);
            logoImageView.setAlpha(0.2f);
            // An empty picture URL skips both cache and loader and keeps the placeholder.
            if(!TextUtils.isEmpty(reviews.get(position - 3).getCreatedBy().getPicture())) {
                Bitmap cachedPicture = cache.get(reviews.get(position - 3).getCreatedBy().getPicture());
                if (cachedPicture != null) {
                    logoImageView.setVisibility(View.GONE);
                    profileImage.setImageBitmap(cachedPicture);
                } else {
                    ImageLoader.getInstance().loadImage(reviews.get(position - 3).getCreatedBy().getPicture(), GAHelper.getOption(activity), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // A row rebound to another review meanwhile keeps that review's picture.
                            if (!imageUri.equals(profileImage.getTag())) return;
                            logoImageView.setVisibility(View.GONE);
                            System.gc();
                            Bitmap circle = ImageHelper.cropBitmapToCircle(activity, loadedImage);
                            profileImage.setImageBitmap(circle);
                            cache.put(imageUri, circle);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
            nameTextView.setText(reviews.get(position - 3).getCreatedBy().getFullname());
            reviewTextView.setText(reviews.get(position - 3).getText());
            ratingBar.setRating(reviews.get(position - 3).getRating());
        }else{
            reviewLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Same binding as the sort bar's review block, for reviews 1 onward: position p shows review p
     * - 3, e.g. position 4 shows review 1.
     */
    private View onCreateEventReview(View convertView, int position){
        if(convertView == null) convertView = View.inflate(activity, R.layout.view_event_review, null);
        if(reviews != null && !reviews.isEmpty()) {
            final ImageView profileImage = (ImageView) convertView.findViewById(R.id.profile_image);
            GAGothamRoundedMediumTextView nameTextView = (GAGothamRoundedMediumTextView) convertView.findViewById(R.id.name_textView);
            GAGothamRoundedMediumItalicTextView reviewTextView = (GAGothamRoundedMediumItalicTextView) convertView.findViewById(R.id.review_textView);
            RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            final ImageView logoImageView = (ImageView) convertView.findViewById(R.id.logo_imageView);
            profileImage.setImageResource(R.color.ga_green);
            profileImage.setTag(reviews.get(position - 3).getCreatedBy().getPicture());
            logoImageView.setVisibility(View.VISIBLE);
            logoImageView.setAlpha(0.2f);
            if(!TextUtils.isEmpty(reviews.get(position - 3).getCreatedBy().getPicture())) {
                Bitmap cachedPicture = cache.get(reviews.get(position - 3).getCreatedBy().getPicture());
                if(cachedPicture != null){
                    logoImageView.setVisibility(View.GONE);
                    profileImage.setImageBitmap(cachedPicture);
                }else {
                    ImageLoader.getInstance().loadImage(reviews.get(position - 3).getCreatedBy().getPicture(), GAHelper.getOption(activity), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // A row rebound to another review meanwhile keeps that review's picture.
                            if (!imageUri.equals(profileImage.getTag())) return;
                            logoImageView.setVisibility(View.GONE);
                            Bitmap circle = ImageHelper.cropBitmapToCircle(activity, loadedImage);
                            profileImage.setImageBitmap(circle);
                            cache.put(imageUri, circle);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
            nameTextView.setText(reviews.get(position - 3).getCreatedBy().getFullname());
            reviewTextView.setText(reviews.get(position - 3).getText());
            ratingBar.setRating(reviews.get(position - 3).getRating());
        }
        return convertView;
    }

    /**
     * Only shows or hides the loading layout; it binds no data.
     */
    private View onCreateLoading(View convertView){
        if(convertView == null)convertView = View.inflate(activity, R.layout.view_loading, null);
        convertView.setVisibility(visibility);
        return convertView;
    }

    /**
     * Feeds the header slider one fragment per image URL.
     */
    private class HeaderImageAdapter extends FragmentStatePagerAdapter {
        private List<String> images;

        public HeaderImageAdapter(FragmentManager fm, List<String> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            // Whitespace is stripped from the URL, so "a b.jpg" becomes "ab.jpg". With no images
            // the single page gets a null URL.
            return EventHeaderFragment.newInstance(images != null && !images.isEmpty() ? images.get(position).replaceAll("\\s","") : null);
        }

        @Override
        public int getCount() {
            // Never 0: an empty or null image list still yields one page.
            int count = 0;
            if(images != null && !images.isEmpty()) count = count + images.size();
            else count = 1;
            return count;
        }
    }

    /**
     * Receives the key and direction picked in the sort bar: "higher_rating" with "asc", or
     * "lower_rating" with "desc".
     */
    public interface ReviewCallback{
        void onSortChangeReview(String sortBy, String sort);
    }

    /**
     * Sorts in place and redraws; an unknown sortBy leaves the order as is but still notifies.
     */
    public void sortReviews(String sortBy, String sort){
        if(sortBy.equals("higher_rating")){
            // The natural-order pass sets the order within equal ratings, since Collections.sort
            // is stable and the rating pass below keeps ties in that order. higher_rating ends
            // with the highest rating first, lower_rating with the lowest first.
            Collections.sort(reviews);
            Collections.sort(reviews, new Comparator<Rating>() {
                @Override
                public int compare(Rating o1, Rating o2) {
                    GALog.e("------ tes compare ---------");
                    GALog.e(o1.getCreatedBy().getFullname() + " : " + o1.getCreatedDate() );
                    GALog.e(o2.getCreatedBy().getFullname() + " : " + o2.getCreatedDate() );
                    return o1.getRating() < o2.getRating() ? 1 : o1.getRating() > o2.getRating() ? -1 : 0;
                }
            });
        }else if(sortBy.equals("lower_rating")){
            Collections.sort(reviews);
            Collections.sort(reviews, new Comparator<Rating>() {
                @Override
                public int compare(Rating o1, Rating o2) {
                    GALog.e("------ tes compare ---------");
                    GALog.e(o1.getCreatedBy().getFullname() + " : " + o1.getCreatedDate() );
                    GALog.e(o2.getCreatedBy().getFullname() + " : " + o2.getCreatedDate() );
                    return o1.getRating() < o2.getRating() ? -1 : o1.getRating() > o2.getRating() ? 1 : 0;
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * Makes sure reviews is non-null before redrawing, so later paging calls and getCount see a
     * list, then swaps in the event and notifies.
     */
    public void updateDetails(Event event){

        if(reviews == null) reviews = new ArrayList<>();

        if(this.event == null) { this.event = new Event(); }
        this.event = event;

        notifyDataSetChanged();
    }

    @Override
    public void addItemIntoTop(Rating item) {

    }

    @Override
    public void addItemIntoBottom(Rating item) {

    }

    /**
     * Reversing before and after appending puts the new list on top in reverse order: [A, B] with
     * [X, Y] becomes [Y, X, A, B].
     */
    @Override
    public void addListIntoTop(List<Rating> list) {
        Collections.reverse(reviews);
        reviews.addAll(list);
        Collections.reverse(reviews);
    }

    @Override
    public void addListIntoBottom(List<Rating> list) {
        reviews.addAll(list);
    }

    /**
     * Works on the incoming list itself, not a copy. For each held review the first incoming entry
     * with the same id is removed, so for held [1, 2] and incoming [2, 3] it returns [3]. It
     * returns null for a null or empty input.
     */
    @Override
    public List<Rating> removeSameDatas(List<Rating> latest) {
        List<Rating> temp = null;
        if(latest != null && !latest.isEmpty()) {
            temp = latest;
            if(reviews == null || reviews.isEmpty() || reviews.size() <= 0) {  } else {
                for (int i = 0; i < reviews.size(); i++){
                    for (int j = 0; j < temp.size(); j++){
                        if(reviews.get(i).getId().equals(temp.get(j).getId())){
                            temp.remove(j); break;
                        }
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Returns true for a null item, so callers treat it as a duplicate and skip it; otherwise true
     * only when some held review has the same id. It walks reviews directly, which addReview makes
     * non-null first.
     */
    @Override
    public boolean isDataSame(Rating item) {
        boolean response = true;
        if(item != null) {
            response = false;
            for (Rating review : reviews) {
                if (review.getId().equals(item.getId())) {
                    response = true;
                    break;
                } else {
                    response = false;
                }
            }
        }
        return response;
    }

}
