package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.view.activity.base.ThemedImageActivity;
import cz.syrerio.app.view.adapter.ImagePagerAdapter;
import cz.syrerio.app.view.view.ViewPagerFixed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Activity for realization of pagination of images
 */
public class ImagePagerActivity extends ThemedImageActivity {

    /**
     * Request code for activity
     */
    public static final int ACTIVITY_REQUEST_CODE = 1;

    /**
     * Intent extra param for image list
     */
    public static final String EXTRA_IMAGES = "images";

    /**
     * Setting of viewPager offScreenLimit
     */
    public static final int OFF_SCREEN_PAGE_LIMIT = 10;

    /**
     * View pager for swiping images
     */
    private ViewPagerFixed mViewPager;

    /**
     * List of Images for showing in pager
     */
    private ArrayList<Image> mImages;

    /**
     * Shows a swipeable list of images, starting at and updating the shared position
     * MainActivity.currentPosition.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        // Init toolbar
        initToolbar();

        // Receive extras
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTheme = (Theme) bundle.getSerializable("theme");
            // Set theme
            setActivityTheme(mTheme);

            // The list must arrive as a serialized ArrayList<Image>; if it is missing, the pager
            // is never set up and mViewPager stays null.
            @SuppressWarnings("unchecked") ArrayList<Image> images = (ArrayList<Image>) bundle.getSerializable(EXTRA_IMAGES);
            if (images != null) {
                mImages = images;

                // ViewPager set up
                setupViewPager();

                // Shared transition elements
                setSharedElementTransitions(savedInstanceState);
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public View getContent() {
        return findViewById(R.id.image_pager);
    }

    @Override
    public void shareImageImpl() {
        // The bounds check guards against a shared position left over from a longer list
        // elsewhere.
        if (mImages.size() > MainActivity.currentPosition) {
            // Image content is a file name resolved inside the app's private files directory.
            shareImage(ImageDetailActivity.IMAGE_INTERNAL_TYPE + getFilesDir() + File.separator + mImages.get(MainActivity.currentPosition).getContent());
        }
    }

    /**
     * ViewPager set up
     */
    private void setupViewPager() {
        // Set adapter
        mViewPager = findViewById(R.id.image_pager);
        // Keeping up to 10 pages on each side alive prevents already-shown images from being
        // rebuilt while swiping.
        mViewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), mImages));

        // Keep neighbouring pages cached
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);

        // Set currentPosition - used for saving actual position in Adapter
        mViewPager.setCurrentItem(MainActivity.currentPosition);

        // The selected page is written back to the shared position, so the caller's list and the
        // shared-element mapping follow the swipe.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MainActivity.currentPosition = position;
            }
        });
    }

    /**
     * Set shared elements transitions
     *
     * @param savedInstanceState bundle
     */
    private void setSharedElementTransitions(@Nullable Bundle savedInstanceState) {
        // Set fade enter transition
        makeEnterTransition();

        // Shared transition for new activity
        prepareSharedElementTransition();

        // The enter transition is postponed only on first launch, to wait until the page image
        // exists; on recreation there is no transition to postpone.
        if (savedInstanceState == null) {
            postponeEnterTransition();
        }
    }

    /**
     * Prepare shared element enter transition
     */
    private void prepareSharedElementTransition() {
        Transition transition =
                TransitionInflater.from(this)
                        .inflateTransition(R.transition.image_shared_element_transition);
        getWindow().setSharedElementEnterTransition(transition);

        // Map shared elements to the current page's image
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {

                // Locate the fragment view for the current position.
                PagerAdapter adapter = mViewPager.getAdapter();
                if (adapter != null) {
                    // instantiateItem returns the fragment already held for this position; its
                    // view is null until created, in which case no element is mapped.
                    View view = ((Fragment) adapter.instantiateItem(mViewPager, MainActivity.currentPosition)).getView();
                    if (view == null) {
                        return;
                    }

                    // Map the first shared element name to the child ImageView.
                    sharedElements.put(names.get(0), view.findViewById(R.id.image));
                }
            }
        });
    }

    /**
     * Set enter transition
     */
    public void makeEnterTransition() {
        // Fade in, excluding the system bars
        Transition enterTransition = new Fade();
        // The system bars are excluded so they do not fade with the content.
        enterTransition.excludeTarget(android.R.id.navigationBarBackground, true);
        enterTransition.excludeTarget(android.R.id.statusBarBackground, true);
        getWindow().setEnterTransition(enterTransition);
    }
}
