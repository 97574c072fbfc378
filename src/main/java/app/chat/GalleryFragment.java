/*
 * Shows a single image full screen in a zoomable image view. newInstance stores the image URL in
 * the arguments under "IMAGE_SELECTED". onCreateView reads it back and finds the image view, and
 * onViewCreated starts the load only when the URL is non-empty, so a missing or empty URL leaves
 * the view blank.
 */
package app.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.ImageLoadHelper;
import com.calbenex.trackunitlib.widgets.CalbenexZoomImageView;

public class GalleryFragment extends Fragment {
    private CalbenexZoomImageView zoomImageView;
    private String imageUrl;

    public GalleryFragment() {
    }


    /**
     * Passing the URL through arguments lets the framework restore it when it recreates the
     * fragment.
     */
    public static GalleryFragment newInstance(String imageUrl) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString("IMAGE_SELECTED", imageUrl);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        if (getArguments() != null && getArguments().containsKey("IMAGE_SELECTED")) {
            imageUrl = getArguments().getString("IMAGE_SELECTED");
        }

        zoomImageView = (CalbenexZoomImageView) rootView.findViewById(R.id.imageView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoadHelper.loadImage(getContext(), zoomImageView, imageUrl);
        }
    }
}
