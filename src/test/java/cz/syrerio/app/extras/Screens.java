package cz.syrerio.app.extras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;

import cz.syrerio.app.R;


/** What a user does on the screens of these tests: taps a drawer item, waits for background work. */
final class Screens {

    private Screens() {
    }

    /** Scrolls the main screen's drawer to the item with the given identifier and taps it. */
    static void tapDrawerItem(Activity main, long identifier) {
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
        // An identifier not in the drawer has no position, and the tap below then fails.
        int position = ((FastAdapter<?>) list.getAdapter()).getPosition(identifier);
        list.scrollToPosition(position);
        // scrollToPosition only asks for a layout; measuring and laying out here creates the
        // item's view holder, which would otherwise be missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs what the click posted to the main thread before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
