/*
 * Shows images stored in the app's files directory in a RecyclerView and coordinates
 * shared-element transitions with GalleryFragment and ImagePagerActivity. Each ViewHolder loads
 * its image with Picasso and reports the result, success or failure, to one adapter-wide listener.
 * That listener releases the fragment's postponed enter transition once the row at
 * MainActivity.currentPosition has loaded. A click opens the image's link in a custom tab, or, for
 * a clickable image with no link, starts the pager with the image list and theme and animates the
 * tapped image as the shared element.
 */
package cz.syrerio.app.view.adapter;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.view.activity.ImagePagerActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.fragment.GalleryFragment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private final ArrayList<Image> mImages;
    private final Theme mTheme;
    private final ViewHolderListener mViewHolderListener;
    private final String mImagesPath;

    public GalleryAdapter(GalleryFragment galleryFragment, ArrayList<Image> images, Theme theme) {
        mImages = images;
        mTheme = theme;
        // The trailing slash lets each image's content name be appended directly to form its file
        // path.
        mImagesPath = galleryFragment.requireContext().getFilesDir() + "/";

        // A single listener serves every row, so its one-shot transition flag is shared across the
        // whole adapter.
        mViewHolderListener = new ViewHolderListenerImpl(galleryFragment);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_image, parent, false);
        return new ViewHolder(itemView, mImages, mTheme, mImagesPath, mViewHolderListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    private interface ViewHolderListener {
        void onLoadCompleted(ImageView imageView, int position);

        void onItemClicked(ArrayList<Image> images, Theme theme, View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mImage;

        private final ArrayList<Image> mImages;

        private final Theme mTheme;
        private final String mImagesPath;

        private final ViewHolderListener mViewHolderListener;

        ViewHolder(View itemView, ArrayList<Image> images, Theme theme, String imagesPath, ViewHolderListener viewHolderListener) {
            super(itemView);

            mImage = itemView.findViewById(R.id.card_image);

            mImages = images;

            mTheme = theme;
            mImagesPath = imagesPath;

            mViewHolderListener = viewHolderListener;

            itemView.findViewById(R.id.card_view).setOnClickListener(this);
        }

        void onBind() {
            final int position = getAdapterPosition();
            setImage(position);
            // The content string is also the shared-element name passed to
            // makeSceneTransitionAnimation on click, so it must be unique in the list for the
            // pager to match the right view.
            mImage.setTransitionName(mImages.get(position).getContent());
        }

        void setImage(final int position) {
            final Image image = mImages.get(position);
            final String path = mImagesPath + image.getContent();

            Picasso.get()
                    .load("file://" + path)
                    .resize(800, 0)
                    .into(mImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            mViewHolderListener.onLoadCompleted(mImage, position);
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed load still counts as complete, so the postponed transition
                            // is not left waiting for an image that will never arrive.
                            Timber.e(e);
                            mViewHolderListener.onLoadCompleted(mImage, position);
                        }
                    });
        }

        /**
         * This field is static, so the 400 ms debounce covers every row: a tap anywhere within 400
         * ms of the last accepted tap is ignored.
         */
        private static long sLastClickTime = 0;

        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - sLastClickTime) < 400) {
                return;
            }
            sLastClickTime = SystemClock.elapsedRealtime();

            mViewHolderListener.onItemClicked(mImages, mTheme, v, getAdapterPosition());
        }
    }

    private static class ViewHolderListenerImpl implements ViewHolderListener {

        private final GalleryFragment mGalleryFragment;
        /**
         * Ensures startPostponedEnterTransition runs at most once per listener, even if the
         * current row loads several times.
         */
        private final AtomicBoolean mEnterTransitionStarted;

        ViewHolderListenerImpl(GalleryFragment galleryFragment) {
            mGalleryFragment = galleryFragment;
            mEnterTransitionStarted = new AtomicBoolean();
        }

        @Override
        public void onLoadCompleted(ImageView view, int position) {
            // Loads of other rows are ignored; only the row stored in
            // MainActivity.currentPosition, which the click handler sets, can start the
            // transition.
            if (MainActivity.currentPosition != position) {
                return;
            }
            if (mEnterTransitionStarted.getAndSet(true)) {
                return;
            }
            mGalleryFragment.startPostponedEnterTransition();
        }

        @Override
        public void onItemClicked(ArrayList<Image> images, Theme theme, View view, int position) {
            MainActivity.currentPosition = position;
            final Image image = images.get(position);
            final String link = image.getLink();
            // A link takes priority over the clickable flag, and when getValidUrl returns null the
            // click does nothing.
            if (link != null) {
                final String url = URLUtils.getValidUrl(link);
                if (url != null) {
                    CustomTabs.openUrl(view.getContext(), url, ColorUtils.parseColor(theme.getHeaderColor()));
                }
            } else if (image.getClickable()) {
                final TransitionSet transition = (TransitionSet) mGalleryFragment.getExitTransition();
                if (transition != null) {
                    // The tapped card is excluded from the exit transition so that it moves as the
                    // shared element instead of leaving with the other cards.
                    transition.excludeTarget(view, true);
                }

                final Intent intent = new Intent(mGalleryFragment.getContext(), ImagePagerActivity.class);
                intent.putExtra("theme", theme);
                intent.putExtra("images", images);

                final ImageView imageView = view.findViewById(R.id.card_image);
                final ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(mGalleryFragment.getActivity(), imageView, imageView.getTransitionName());
                startImagePagerActivity(intent, activityOptions.toBundle());
            }
        }

        private void startImagePagerActivity(Intent intent, Bundle bundle) {
            final FragmentActivity activity = mGalleryFragment.getActivity();
            if (activity != null) {
                // Starting the activity on the fragment's behalf sends the ACTIVITY_REQUEST_CODE
                // result to the fragment; a detached fragment starts nothing.
                activity.startActivityFromFragment(mGalleryFragment, intent, ImagePagerActivity.ACTIVITY_REQUEST_CODE, bundle);
            }
        }
    }

}
