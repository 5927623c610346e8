/*
 * Shows one remote image in an ImageView. The URL travels through the fragment arguments into
 * onCreate, and onViewCreated hands it to the Universal Image Loader.
 */
package id.co.bralerio.android.event;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import id.co.bralerio.android.R;
import id.co.bralerio.android.helper.GAHelper;

/**
 * One image of the event header slider. A null or empty URL leaves the layout's placeholder.
 */
public class EventHeaderFragment extends Fragment {

    private static final String ARG_IMAGE_URL = "image_url";

    private String imageUrl;

    public EventHeaderFragment() {
        // Required empty public constructor
    }

    /**
     * The URL is kept in the arguments rather than only in a field, so it is still there when the
     * system recreates the fragment with its saved arguments.
     */
    public static EventHeaderFragment newInstance(String imageUrl) {
        EventHeaderFragment fragment = new EventHeaderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are null only for a fragment built with the bare constructor. imageUrl
            // then stays null and no image is loaded.
            imageUrl = getArguments().getString(ARG_IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_header, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView) view.findViewById(R.id.header_imageView);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Loads in the background with GAHelper's options, which cache in memory and on disk,
            // so a revisited slide reuses the cached image.
            ImageLoader.getInstance().displayImage(imageUrl, imageView, GAHelper.getOption(getActivity()));
        }
    }
}
