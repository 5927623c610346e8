/*
 * Shows the logged-in user's referral code read from LoginStorage and lets the user share an
 * invitation through the system share chooser. The invitation text includes the user's first name,
 * a link and the code. The back button and the back key both close the screen with a
 * slide-in-bottom and fade-out transition.
 */
package id.co.bralerio.android.general;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;

public class ReferralCodeActivity extends GABasicActivity {

    private ImageButton backButton;
    private Button shareButton;
    private GAGothamRoundedBoldTextView referralCodeTextView;
    private LoginStorage storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code);
        // The code and the share text both read storage.user, which must be present when this
        // screen opens.
        storage = new LoginStorage(this);
        referralCodeTextView = (GAGothamRoundedBoldTextView)findViewById(R.id.referral_code_textView);
        shareButton = (Button)findViewById(R.id.share_btn);
        backButton = (ImageButton)findViewById(R.id.back_btn);
        referralCodeTextView.setText(storage.user.getReferralCode());

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShare();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so this animation replaces the default close animation for both ways of
        // leaving.
        overridePendingTransition(R.anim.slide_in_bottom, android.R.anim.fade_out);
    }

    private void onShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Plain text with the first name, the invitation line, the link and the referral code on
        // the last line.
        sendIntent.putExtra(Intent.EXTRA_TEXT, storage.user.getFirstName() + " has invited you to try RideApp\n http://rideapp.example/\nType this code to get discount\n"+storage.user.getReferralCode());
        // Wrapped in a chooser so the user picks the app to share with on every share.
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

}
