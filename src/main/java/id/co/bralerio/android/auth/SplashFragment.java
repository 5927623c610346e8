/*
 * Shows one string from the splash_slides array, chosen by the position that newInstance stores in
 * the fragment arguments and onCreate reads back.
 */
package id.co.bralerio.android.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.co.bralerio.android.R;

/**
 * One slide of the sign-in screen's product pager; the position picks the slide's text.
 */
public class SplashFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_POSITION = "position";

    private int position;

    public SplashFragment() {
        // Required empty public constructor
    }

    public static SplashFragment newInstance(int position) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments position stays 0, the first slide.
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String[] slides = getResources().getStringArray(R.array.splash_slides);
        TextView textView = (TextView) view.findViewById(R.id.splash_textView);
        // The modulo wraps positions past the end of the array: with 3 slides, position 4 shows
        // index 1. The array must hold at least one item, since a zero length makes the modulo
        // throw.
        textView.setText(slides[position % slides.length]);
    }
}
