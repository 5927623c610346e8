/*
 * Fills a list with a fixed set of three contact rows: email, phone and website. Every row uses
 * one layout with an icon and a label, and the position alone decides which icon and text it gets.
 * No data object backs the rows, so getItem is null and every id is zero.
 */
package id.co.bralerio.android.general;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.bralerio.android.R;

public class ContactAdapter extends BaseAdapter {

    private Context context;

    public ContactAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed at three to match the three branches in onCreateContact: position 0, position 1,
        // and everything else.
        return 3;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        return onCreateContact(convertView, position);
    }

    /*---------------------------------------------------------------------------------------------/
     *  PRIVATE METHOD
     /--------------------------------------------------------------------------------------------*/

    private View onCreateContact(View view, int position) {

        // A recycled row from the list is reused. A new row is inflated only when none is handed
        // in.
        if(view == null) {
            view = View.inflate(context, R.layout.view_contact_list, null);
        }
        // Both views are looked up on every call because a recycled row may still show another
        // position's icon and text.
        ImageView contact_imageView = (ImageView)view.findViewById(R.id.contact_imageView);
        TextView contact_textView = (TextView)view.findViewById(R.id.contact_textView);
        if(position == 0) {
            contact_imageView.setImageResource(R.drawable.ic_contact_email);
            contact_textView.setText(context.getResources().getText(R.string.contact_email));
        } else if(position == 1) {
            contact_imageView.setImageResource(R.drawable.ic_contact_phone);
            contact_textView.setText(context.getResources().getText(R.string.contact_phone));
        } else {
            // Any position other than 0 and 1, which with a count of three means only position 2,
            // gets the website row.
            contact_imageView.setImageResource(R.drawable.ic_contact_website);
            contact_textView.setText(context.getResources().getText(R.string.contact_web));
        }

        return view;
    }

}
