/*
 * Shows one image from the app's private files directory in a zoomable PhotoView and then releases
 * the host activity's postponed enter transition. newInstance stores a path relative to that
 * directory in the arguments. onCreateView joins the path to the files directory, uses it as the
 * view's shared-element transition name, and loads the file through Picasso with a callback.
 */
package cz.syrerio.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;

import timber.log.Timber;

public class ImageFragment extends Fragment {

    private static final String ARG_IMAGE_PATH = "image_path";

    public static ImageFragment newInstance(final String imagePath) {
        final ImageFragment fragment = new ImageFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH, imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_image, container, false);

        String imagePath = null;
        String path = null;

        if (getArguments() != null) {
            imagePath = getArguments().getString(ARG_IMAGE_PATH);
            if (getContext() != null) {
                path = getContext().getFilesDir() + "/" + imagePath;
            }
        }

        final PhotoView image = rootView.findViewById(R.id.image);
        image.setTransitionName(imagePath);
        Picasso.get().load("file://" + path).into(image, new Callback() {
            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    getActivity().startPostponedEnterTransition();
                }
            }

            @Override
            public void onError(final Exception e) {
                // Success and failure both start the postponed transition, so a failed load never
                // leaves the activity held with its entry animation paused.
                Timber.e(e);
                if (getActivity() != null) {
                    getActivity().startPostponedEnterTransition();
                }
            }
        });

        return rootView;
    }
}
