/*
 * Shows a message passed in through the launching intent and closes itself with a slide animation
 * when the user taps either the OK button or anywhere on the root layout. The extra is read once
 * in onCreate, so the text stays fixed while this screen is open.
 */
package id.co.bralerio.android.helper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import id.co.bralerio.android.R;

public class HelperActivity extends AppCompatActivity {

    /**
     * Intent extra key that callers must use for the message; onCreate reads it back as a String.
     */
    public static final String ERROR_MESSAGE = "";

    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_helper);

        TextView errorText = (TextView) findViewById(R.id.error_textView);
        View okButton = findViewById(R.id.ok_button);
        View rootLayout = findViewById(R.id.root_layout);

        // Without this extra, message stays null and the text view is given null.
        if(getIntent().hasExtra(ERROR_MESSAGE)){
            message = getIntent().getStringExtra(ERROR_MESSAGE);
        }

        errorText.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // overridePendingTransition has to follow finish() so that closing uses these
                // animations instead of the default ones.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_top);
            }
        });

        // A tap on the background dismisses the screen exactly like the OK button.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_top);
            }
        });
    }
}
