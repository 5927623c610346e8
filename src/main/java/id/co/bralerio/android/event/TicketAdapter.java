/*
 * Lists ticket types with a price and a quantity stepper. The up and down buttons change the shown
 * count, keep it between 0 and the ticket's stock, and report each new count through Callback. On
 * each bind the count is taken from the ticket's ordered value. The adapter never writes that
 * value itself.
 */
package id.co.bralerio.android.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Tickets;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;
import id.co.bralerio.android.view.GAGothamRoundedMediumTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TicketAdapter extends BaseAdapter {

    private Context context;
    private List<Tickets> tickets;

    /**
     * US currency format is used for its comma grouping and dot decimal; the symbol and separators
     * are rewritten before display.
     */
    private NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
    private Callback callback;

    /**
     * Called after each successful step with the ticket and its new count. A click that hits a
     * limit makes no call.
     */
    public interface Callback {
        void onTicketChanged(Tickets ticket, int quantity);
    }

    public TicketAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;

    }

    public void addTicket(Tickets ticket) {
        if (this.tickets == null) {
            this.tickets = new ArrayList<>();
        }
        this.tickets.add(ticket);
    }

    public void addTickets(List<Tickets> tickets) {
        if (this.tickets == null) {
            this.tickets = new ArrayList<>();
        }
        this.tickets.addAll(tickets);
    }

    public void clear() {
        tickets = new ArrayList<>();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (tickets != null && !tickets.isEmpty()) {
            count += tickets.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return tickets != null && !tickets.isEmpty() ? tickets.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return onCreateTickets(view, position);
    }

    private View onCreateTickets(
            View convertedView,
            final int index) {
        final View view;
        if (convertedView == null) {
            view = View.inflate(context, R.layout.view_ticket_list, null);
        } else {
            view = convertedView;
        }

        if (tickets != null) {

            GAGothamRoundedBoldTextView typeTextView = (GAGothamRoundedBoldTextView)
                    view.findViewById(R.id.ticketType_textView);
            GAGothamRoundedMediumTextView priceTextView = (GAGothamRoundedMediumTextView)
                    view.findViewById(R.id.price_textView);

            // Set ticket type
            typeTextView.setText(tickets.get(index).getTicketType());

            // Set ticket price
            if (tickets.get(index).getPrice() == 0) {
                priceTextView.setText("Free");
            } else {
                String price;

                // set price
                price = defaultFormat.format(tickets.get(index).getSpecialPrice());
                price = price.replace("$", "");

                price = price.split("[.]")[0]; //cut off the decimal
                price = price.replace(",", ".");

                priceTextView.setText("Price " + "IDR " + price);
            }

            ImageButton upButton = (ImageButton) view.findViewById(R.id.upArrow_btn);
            ImageButton downButton = (ImageButton) view.findViewById(R.id.downArrow_btn);
            final GAGothamRoundedMediumTextView quantityTextView =
                    (GAGothamRoundedMediumTextView) view.findViewById(R.id.quantity_textView);
            // Each bind shows this ticket's ordered count (kept on the ticket by the callback's host),
            // so a recycled row doesn't keep the quantity of the ticket it showed before.
            quantityTextView.setText(String.valueOf(tickets.get(index).getOrderedTicket()));

            // Each bind sets new listeners, which replace the old ones, so a recycled row's
            // buttons act on the ticket at the current index.
            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int quantity;
                    // The count shown in the text view is parsed back on each click. The text must
                    // be a plain integer.
                    quantity = Integer.parseInt((String) quantityTextView.getText());

                    // Steps up only while below stock. Example: with stock 3 and the count showing
                    // 3, a click changes nothing and makes no callback.
                    if (quantity < tickets.get(index).getStock()) {
                        quantity++;
                        quantityTextView.setText(String.valueOf(quantity));
                        callback.onTicketChanged(tickets.get(index), quantity);
                    }
                }
            });

            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int quantity;
                    quantity = Integer.parseInt((String) quantityTextView.getText());

                    // The count never goes below 0, and a click at 0 makes no callback.
                    if (quantity > 0) {
                        quantity--;
                        quantityTextView.setText(String.valueOf(quantity));
                        callback.onTicketChanged(tickets.get(index), quantity);
                    }
                }
            });
        }


        return view;
    }
}
