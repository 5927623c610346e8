/*
 * Renders one event or place as a list item. The constructors inflate a fixed layout and look up
 * its child views once. setEvent then fills them from an Event, first resetting the merchant line,
 * promo price and image, so a reused view keeps nothing from the item bound before. Category
 * colour, merchant, price, schedule, rating and distance are written directly. The first image URL
 * goes through setRemoteImage, which checks this view's own bitmap cache before asking the shared
 * ImageLoader. Four visibility setters let a caller hide the border, arc, distance or wishlist
 * icon.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.helper.GAHelper;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GAEventPlaceItemView extends FrameLayout {

    private GAGothamRoundedMediumTextView categoryTextView;
    private TriangleView triangleView;
    private ArcView arcView;
    private GAGothamRoundedBoldTextView nameView;
    private GAGothamRoundedBoldTextView merchantTextView;
    private GAGothamRoundedMediumTextView scheduleTextView;
    private RatingBar ratingBar;
    private ImageView imageView;
    private GAGothamRoundedMediumTextView distanceTextView;
    private GAGothamRoundedBoldTextView priceTextView;
    private ImageView wishlistButton;
    private GARedStrikethroughTextview promoPriceTextView;
    private View viewBorder;

    private static final String DATE_FORMAT = "dd MMM yy";
    /**
     * Used only for its US digit grouping: setEvent strips the "$" and drops the cents, so the
     * currency label shown comes from the event, not the locale.
     */
    private NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
    /**
     * Bitmaps this view has loaded, keyed by image URL; a hit lets setRemoteImage skip
     * ImageLoader. Because each view creates its own cache, it only serves URLs that this same
     * instance loaded before.
     */
    private LruCache<String, Bitmap> cache;
    private Event event;

    public GAEventPlaceItemView(Context context) {
        super(context);
        init(context, null, 0);
    }
    public GAEventPlaceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GAEventPlaceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * All three constructors funnel here. Inflating with this as root attaches the layout as this
     * frame's child, so lookups work through either view or this. The child references must be
     * filled before setEvent or the visibility setters run.
     */
    private void init(Context context, AttributeSet attrs, int defStyle){
        View view = inflate(context, R.layout.view_event_place_item, this);

        categoryTextView = (GAGothamRoundedMediumTextView) view.findViewById(R.id.category_textView);
        triangleView = (TriangleView) view.findViewById(R.id.triangle_view);
        arcView = (ArcView)view.findViewById(R.id.arc_view);
        nameView = (GAGothamRoundedBoldTextView) view.findViewById(R.id.place_textView);
        merchantTextView = (GAGothamRoundedBoldTextView) view.findViewById(R.id.merchant_textView);
        scheduleTextView = (GAGothamRoundedMediumTextView) view.findViewById(R.id.schedule_textView);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        imageView = (ImageView) findViewById(R.id.image);
        distanceTextView = (GAGothamRoundedMediumTextView) findViewById(R.id.distance_textView);
        priceTextView = (GAGothamRoundedBoldTextView) findViewById(R.id.price_textView);
        wishlistButton = (ImageView) findViewById(R.id.wishlist_button);
        promoPriceTextView = (GARedStrikethroughTextview) findViewById(R.id.promo_price_textView);
        viewBorder = findViewById(R.id.viewBorder);

        // max entry count; LruCache counts entries here, not bytes
        cache = new LruCache<>(4 * 1024 * 1024);
        // Keeps descendants such as the wishlist ImageView from taking focus, so focus stays with
        // this view or its parent.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Each setter takes a View visibility constant (VISIBLE, INVISIBLE or GONE). setEvent never
     * changes these four visibilities, so a choice made here survives rebinding.
     */
    public void setViewBorder(int visibility){ this.viewBorder.setVisibility(visibility);}
    public void setArcVisibility(int visibility){arcView.setVisibility(visibility);}
    public void setDistanceVisibility(int visibility){distanceTextView.setVisibility(visibility);}
    public void setWishlistVisibility(int visibility){
        wishlistButton.setVisibility(visibility);
    }

    /**
     * e and e.getCategory() must not be null, since the category is dereferenced before any check.
     */
    public void setEvent(Event e) {
        this.event = e;

        // set category
        categoryTextView.setText(e.getCategory().getCategoryName());
        // Color.parseColor throws IllegalArgumentException on an unrecognised colour string. The
        // catch paints the label and triangle ga_blue instead, so one bad colour does not abort
        // binding.
        try {
            categoryTextView.setBackgroundColor(Color.parseColor(e.getCategory().getBgColor()));
            triangleView.setTriangleColor(Color.parseColor(e.getCategory().getBgColor()));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            categoryTextView.setBackgroundColor(getResources().getColor(R.color.ga_blue));
            triangleView.setTriangleColor(getResources().getColor(R.color.ga_blue));
        }

        nameView.setText(e.getName());

        // set merchant
        merchantTextView.setVisibility(View.VISIBLE);
        if (e.getMerchant() != null && e.getMerchant().isShowing()) {
            merchantTextView.setText("by " + e.getMerchant().getMerchantName());
        } else {
            merchantTextView.setVisibility(View.GONE);
        }
        // The promo view starts hidden and is shown again below only for a discount.
        promoPriceTextView.setVisibility(GONE);
        imageView.setImageBitmap(null);
        // set price
        if (e.getStartFromPrice() == 0){
            priceTextView.setText("Free");
        }
        else{
            String temp;
            // Differing prices mean a discount: the regular price goes to the strikethrough view
            // and the special price to the main one.
            if(e.getStartFromPrice()!=e.getStartFromSpecialPrice()) {
                // have promo
                temp = defaultFormat.format(e.getStartFromPrice()).replace("$", "");
                temp = temp.split("[.]")[0].replace(",", ".");
                promoPriceTextView.setVisibility(VISIBLE);
                promoPriceTextView.setText(e.getCurrency() + " " + temp);
            }
            // Same formatting for the main price in every non-free case; when the two prices are
            // equal, this is the only price shown.
            temp = defaultFormat.format(e.getStartFromSpecialPrice()).replace("$", "");
            temp = temp.split("[.]")[0].replace(",", ".");
            priceTextView.setText(e.getCurrency() + " " + temp);
        }

        // set schedule
        if (e.getStartDate() == null) {
            scheduleTextView.setText(GAHelper.changeHourSetting(e.getOpenHour())	+ " - " + GAHelper.changeHourSetting(e.getCloseHour()));
        } else {
            // Dates print as a two-digit day, abbreviated month and two-digit year in the device's
            // default locale. The opening hour is taken from the start date itself.
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            String s = df.format(e.getStartDate());
            Calendar c = Calendar.getInstance();
            c.setTime(e.getStartDate());
            int openHour = c.get(Calendar.HOUR_OF_DAY);
            int startDayCal = c.get(Calendar.DAY_OF_YEAR);
            String se = null;
            // The zero defaults are never shown: with no end date, se stays null and the last
            // branch runs.
            int closeHour = 0, endDayCal = 0;
            if (e.getEndDate() != null) {
                se = df.format(e.getEndDate());
                c.setTime(e.getEndDate());
                closeHour = c.get(Calendar.HOUR_OF_DAY);
                endDayCal = c.get(Calendar.DAY_OF_YEAR);
            }

            if (!TextUtils.isEmpty(se)) {
                // Start and end on the same day of the year: one date, with the closing hour taken
                // from getCloseHour rather than the end date.
                if (startDayCal == endDayCal) {
                    scheduleTextView.setText(s + "\n" + GAHelper.changeHourSetting(openHour) + " - " + GAHelper.changeHourSetting(e.getCloseHour()));
                } else {
                    // Multi-day span: the date range goes on the first line and each date's own
                    // hour on the second.
                    scheduleTextView.setText(s +" - " + se + "\n" + GAHelper.changeHourSetting(openHour) + " - " + GAHelper.changeHourSetting(closeHour));
                }
            } else {
                // Start date only: like the single-day case, one date plus getCloseHour.
                scheduleTextView.setText(s + "\n" +GAHelper.changeHourSetting(openHour) + " - " + GAHelper.changeHourSetting(e.getCloseHour()));
            }


        }

        // The cast truncates, so a rating of 3.7 is set as 3.
        ratingBar.setRating((int)e.getRating());

        if(e.getLocation()!=null) {
            // distance is in meters
            if (e.getLocation().getDistance() < 1000)
                distanceTextView.setText("<1 KM");
            else {
                // Distance in kilometres, rounded by %.0f: 2600 m gives 2.6 and prints 3 KM, while
                // exactly 1000 m prints 1 KM.
                distanceTextView.setText(String.format("%.0f", e.getLocation().getDistance() / (float) 1000) + " KM");
            }
        } else {
            // Cleared so a reused view does not keep the previous event's distance.
            distanceTextView.setText("");
        }

        // A pending load for the previous item is cancelled and the placeholder goes in first, so
        // items without images, cached, or still loading, never get a previous item's picture.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.ic_image_not_found);
        // Only the first image is shown; a null or empty list keeps the placeholder.
        if (e.getImages() != null && !e.getImages().isEmpty()) {
            String url = e.getImages().get(0);
            setRemoteImage(url);
        }
    }

    /**
     * The placeholder set by setEvent stays visible until a bitmap arrives.
     */
    private void setRemoteImage(String url) {
        Bitmap bitmap = cache.get(url);
        // A cache hit is shown at once, cropped to fill.
        if (bitmap != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
        } else {
            // On a miss, ImageLoader fetches with the display options from GAHelper and places the
            // bitmap into imageView itself; the listener only adjusts scale type and caching.
            ImageLoader.getInstance().displayImage(url, imageView, GAHelper.getOption(getContext()), new ImageLoadingListener() {
                // Start and cancel need no action, since the placeholder is already in place.
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                // On failure the centred placeholder is reapplied.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(R.drawable.ic_image_not_found);
                }

                // Success switches to CENTER_CROP for the real photo and stores it under imageUri,
                // the key that later cache lookups use.
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cache.put(imageUri, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }
}
