/*
 * Shows the section's images in a RecyclerView grid through GalleryAdapter and sets up the
 * shared-element exit transition used when an image is opened. MainActivity.currentPosition is the
 * shared state: the exit callback uses it to find which grid cell's image takes part in the
 * transition. The fragment also postpones its own enter transition while it builds the view.
 */
package cz.syrerio.app.view.fragment;

import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.adapter.GalleryAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import java.util.List;
import java.util.Map;

public class GalleryFragment extends BaseFragment {

    /**
     * Keeps up to 50 off-screen item views bound so scrolling back doesn't rebind them.
     */
    private static final int ITEM_VIEW_CACHE_SIZE = 50;

    private RecyclerView mGalleryView;

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment GalleryFragment.
     */
    public static GalleryFragment newInstance(Section section, Theme theme) {
        return (GalleryFragment) initFragment(new GalleryFragment(), section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        setHeader(rootView);

        mGalleryView = rootView.findViewById(R.id.gallery_content);

        // Fixed size and disabled nested scrolling suit a grid whose size doesn't depend on its
        // contents and which scrolls by itself.
        mGalleryView.setHasFixedSize(true);
        mGalleryView.setNestedScrollingEnabled(false);
        mGalleryView.setItemViewCacheSize(ITEM_VIEW_CACHE_SIZE);
        mGalleryView.setDrawingCacheEnabled(true);
        mGalleryView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The adapter gets the fragment itself, not just a context, so it can refer back to the
        // fragment.
        mGalleryView.setAdapter(new GalleryAdapter(this, getSection().getImages(),
                getTheme()));

        setSharedElementTransitions();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getContentResId() {
        return R.id.gallery_content;
    }

    /**
     * Prepares the exit transition before postponing the enter transition.
     */
    private void setSharedElementTransitions() {
        prepareTransitions();
        postponeEnterTransition();
    }

    private void scrollToPosition() {
        mGalleryView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                mGalleryView.removeOnLayoutChangeListener(this);
                RecyclerView.LayoutManager layoutManager = mGalleryView.getLayoutManager();
                if (layoutManager != null) {
                    View viewAtPosition = layoutManager.findViewByPosition(MainActivity.currentPosition);

                    // Scroll when the item is not laid out or only partially visible.
                    if (viewAtPosition == null || layoutManager
                            .isViewPartiallyVisible(viewAtPosition, false, true)) {
                        mGalleryView.post(() -> layoutManager.scrollToPosition(MainActivity.currentPosition));
                    }
                }
            }
        });
    }

    private void prepareTransitions() {
        // The grid exit transition runs when leaving this fragment.
        setExitTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.grid_exit_transition));

        if (getActivity() == null) {
            return;
        }
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Locate the ViewHolder for the clicked position.
                RecyclerView.ViewHolder selectedViewHolder = mGalleryView
                        .findViewHolderForAdapterPosition(MainActivity.currentPosition);
                // When the cell at currentPosition isn't bound (for example, scrolled far away),
                // the map is left unchanged and no shared image is forced.
                if (selectedViewHolder == null) {
                    return;
                }

                // Map the first shared element name to the child ImageView.
                sharedElements.put(names.get(0), selectedViewHolder.itemView
                        .findViewById(R.id.card_image));
            }
        });
    }
}
