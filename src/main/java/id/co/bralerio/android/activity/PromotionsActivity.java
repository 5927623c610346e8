/*
 * Shows the promotions layout in a GABasicActivity screen; the class is marked deprecated.
 */
package id.co.bralerio.android.activity;

import android.os.Bundle;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;

@Deprecated
public class PromotionsActivity extends GABasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
    }
}
