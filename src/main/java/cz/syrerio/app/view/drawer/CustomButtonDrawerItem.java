/*
 * Defines a drawer item for the materialdrawer library that shows a tinted button with an icon, a
 * name and a divider. The fluent with* setters store values in fields, and bindView applies them
 * to the views that the ViewHolder finds in the drawer_item_button layout. getType and
 * getLayoutRes return the resource IDs the list uses for this item type.
 */
package cz.syrerio.app.view.drawer;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;

import cz.syrerio.app.R;

import java.util.List;

public class CustomButtonDrawerItem extends AbstractDrawerItem<CustomButtonDrawerItem, CustomButtonDrawerItem.ViewHolder> {

    private String mName;
    /**
     * Color ints that default to 0, which is fully transparent, until a setter is called.
     */
    private int mButtonColor;
    private int mTextColor;
    private Drawable mIcon;
    private Typeface mTypeface;

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getType() {
        return R.id.drawer_button;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawer_item_button;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        // The row's view ID is set from this item's hashCode, so it follows the bound item object.
        viewHolder.itemView.setId(hashCode());

        viewHolder.button.setBackgroundTintList(ColorStateList.valueOf(mButtonColor));

        viewHolder.name.setText(mName);
        viewHolder.name.setTypeface(mTypeface);
        viewHolder.name.setTextColor(mTextColor);

        // The divider reuses the text color, so it always matches the name's color.
        viewHolder.divider.setBackgroundColor(mTextColor);

        viewHolder.icon.setImageDrawable(mIcon);

        // The bound view is passed to the base class's post-bind hook after all fields are
        // applied.
        onPostBindView(this, viewHolder.itemView);
    }

    public CustomButtonDrawerItem withName(String name) {
        mName = name;

        return this;
    }

    @Override
    public CustomButtonDrawerItem withTypeface(Typeface typeface) {
        mTypeface = typeface;

        return this;
    }

    public CustomButtonDrawerItem withButtonColor(int buttonColor) {
        mButtonColor = buttonColor;

        return this;
    }

    public CustomButtonDrawerItem withButtonTextColor(int textColor) {
        mTextColor = textColor;

        return this;
    }

    public CustomButtonDrawerItem withIcon(Drawable icon) {
        mIcon = icon;

        return this;
    }

    /**
     * Looks up the child views once per created row, so bindView can use them without searching
     * again each time it binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final LinearLayout button;
        private final ImageView icon;
        private final View divider;
        private final TextView name;


        public ViewHolder(View view) {
            super(view);

            this.view = view;

            button = view.findViewById(R.id.drawer_button);
            icon = view.findViewById(R.id.button_icon);
            divider = view.findViewById(R.id.button_divider);
            name = view.findViewById(R.id.button_name);
        }
    }
}
