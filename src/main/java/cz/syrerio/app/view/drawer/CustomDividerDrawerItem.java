package cz.syrerio.app.view.drawer;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;

import cz.syrerio.app.R;

import java.util.List;

/**
 * Drawer divider drawn in the colour given by {@link #withColor(int)} instead of the theme's.
 */
public class CustomDividerDrawerItem extends DividerDrawerItem {

    private int mColor;

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        // The colour is set after super.bindView, so it overrides the background the library's
        // binding gives the divider.
        super.bindView(viewHolder, payloads);

        // An unset colour stays 0, which is a fully transparent divider.
        viewHolder.itemView.findViewById(R.id.material_drawer_divider).setBackgroundColor(mColor);
    }

    /**
     * Returns this so the call chains with the library's with-methods.
     */
    public CustomDividerDrawerItem withColor(int color) {
        mColor = color;

        return this;
    }
}
