/*
 * Defines a drawer item for the materialdrawer library that shows a tile with an image and a name.
 * Fluent with* setters store the name, text color, typeface and image, and bindView applies them
 * to the views the ViewHolder finds in the drawer_item_tile layout.
 */
package cz.syrerio.app.view.drawer;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;

import cz.syrerio.app.R;

import java.util.List;

public class CustomTileDrawerItem extends AbstractDrawerItem<CustomTileDrawerItem, CustomTileDrawerItem.ViewHolder> {

    private String mName;
    /**
     * Defaults to 0, which is a fully transparent color, until withTileTextColor is called.
     */
    private int mTextColor;
    private Drawable mImage;
    private Typeface mTypeface;

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getType() {
        return R.id.drawer_tile;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawer_item_tile;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        // The row's view ID is set from this item's hashCode, so it follows the bound item object.
        viewHolder.itemView.setId(hashCode());

        viewHolder.name.setText(mName);
        viewHolder.name.setTypeface(mTypeface);
        viewHolder.name.setTextColor(mTextColor);

        viewHolder.image.setImageDrawable(mImage);

        // The bound view is passed to the base class's post-bind hook after the fields are
        // applied.
        onPostBindView(this, viewHolder.itemView);
    }

    public CustomTileDrawerItem withName(String name) {
        mName = name;

        return this;
    }

    @Override
    public CustomTileDrawerItem withTypeface(Typeface typeface) {
        mTypeface = typeface;

        return this;
    }

    public CustomTileDrawerItem withTileTextColor(int textColor) {
        mTextColor = textColor;

        return this;
    }

    public CustomTileDrawerItem withImage(Drawable image) {
        mImage = image;

        return this;
    }

    /**
     * Looks up the name and image views once per created row, so binding them again needs no
     * further search.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final TextView name;
        private final ImageView image;

        public ViewHolder(View view) {
            super(view);

            this.view = view;

            name = view.findViewById(R.id.tile_name);
            image = view.findViewById(R.id.tile_image);
        }
    }
}
